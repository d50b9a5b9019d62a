/*
 * Exception carrying an ApplicationFailure, with that failure's name as its message.
 */
package com.daldato.shared.services

class ApplicationServiceException(
    val failure: ApplicationFailure
) : Exception(failure.name)
