package com.daldato.shared.services

import java.io.Closeable

/** Decrypted audio for playback; closing zeroes the bytes. */
class PlaybackBuffer(val bytes: ByteArray) : Closeable {
    /**
     * Zeroes in place, so anyone still holding bytes sees only zeros after close.
     */
    override fun close() = bytes.fill(0)
}
