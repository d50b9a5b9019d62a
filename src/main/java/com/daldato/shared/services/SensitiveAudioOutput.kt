/*
 * Collects audio bytes in memory up to 4,194,304 bytes and zeroes the backing array on close.
 */
package com.daldato.shared.services

import java.io.ByteArrayOutputStream
import java.io.Closeable

/** Bounded in-memory audio buffer that wipes its contents on close. */
public class SensitiveAudioOutput : ByteArrayOutputStream(), Closeable {
    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        // Summing as Long keeps a huge length from overflowing past the cap check.
        require(count.toLong() + length <= 4_194_304L)
        super.write(bytes, offset, length)
    }

    override fun write(value: Int) {
        require(count < 4_194_304)
        super.write(value)
    }

    override fun close() {
        buf.fill(0)
        reset()
    }
}
