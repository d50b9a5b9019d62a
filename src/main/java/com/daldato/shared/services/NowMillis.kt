package com.daldato.shared.services

/**
 * Wall-clock time in milliseconds since the Unix epoch; not monotonic, so values can jump if the
 * system clock is changed.
 */
internal object NowMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
