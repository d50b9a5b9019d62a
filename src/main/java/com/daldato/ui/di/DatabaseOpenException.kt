/*
 * Raised when the local database cannot be opened or prepared, optionally wrapping a cause.
 */
package com.daldato.ui.di

class DatabaseOpenException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
