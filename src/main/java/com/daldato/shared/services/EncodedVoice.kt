/*
 * Holds encoded voice bytes and their duration; toString hides the content, and close zeroes the
 * array in place.
 */
package com.daldato.shared.services

import java.io.Closeable

class EncodedVoice internal constructor(
    val bytes: ByteArray,
    val durationMillis: Long
) : Closeable {
    override fun toString(): String = "EncodedVoice(redacted)"
    override fun close() {
        bytes.fill(0)
    }
}
