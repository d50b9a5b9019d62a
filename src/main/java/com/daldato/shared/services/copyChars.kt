/*
 * Adds a private helper that returns a fresh copy of a char array.
 */
package com.daldato.shared.services

private fun CharArray.copyChars(): CharArray = copyOf()
