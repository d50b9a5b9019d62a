/*
 * Collects image bytes in memory up to a configurable limit, 4,194,304 by default, and zeroes the
 * backing array when closed.
 */
package com.daldato.shared.services

import java.io.ByteArrayOutputStream
import java.io.Closeable

/**
 * Bounded in-memory image buffer that wipes its contents on close.
 */
public class SensitiveImageOutput(private val limit: Int = 4_194_304) :
    ByteArrayOutputStream(), Closeable {
    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        require(count.toLong() + length <= limit)
        super.write(bytes, offset, length)
    }

    override fun write(value: Int) {
        require(count < limit)
        super.write(value)
    }

    override fun close() {
        // Zeroing buf first matters because reset only rewinds count and would leave the old bytes
        // in the array.
        buf.fill(0)
        reset()
    }
}
