/*
 * Defers opening the native WebRTC factory until the first create call and reuses it after that.
 * Close releases it, so a later create opens a new one.
 */
package com.daldato.shared.services

import java.io.Closeable
import java.io.IOException

class LazyWebRtcFactory(
    private val open: () -> NativeWebRtcFactory,
) : NativeWebRtcFactory, Closeable {
    private var opened: NativeWebRtcFactory? = null

    @Synchronized
    private fun native() = opened ?: open().also { opened = it }

    override fun create(servers: List<IceServer>) = native().create(servers)

    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        (opened as? Closeable)?.close()
        opened = null
    }
}
