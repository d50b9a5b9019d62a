package com.daldato.shared.services

/**
 * Wall-clock source in milliseconds since epoch.
 */
internal object ClockMillis : () -> Long {
    /**
     * Wall-clock time can jump backward or forward when the system clock changes.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
