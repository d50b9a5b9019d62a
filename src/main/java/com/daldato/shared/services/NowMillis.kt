package com.daldato.shared.services

/**
 * Wall-clock time in milliseconds, so values can jump if the system clock is changed.
 */
internal object NowMillis : () -> Long by { System.currentTimeMillis() }
