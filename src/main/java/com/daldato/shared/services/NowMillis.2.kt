package com.daldato.shared.services

/**
 * Wall-clock time in milliseconds since the Unix epoch; not monotonic.
 */
internal object NowMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
