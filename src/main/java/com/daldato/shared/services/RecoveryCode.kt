package com.daldato.shared.services

/**
 * A 32-byte backup key written as 64 upper-case hex digits in groups of four.
 */
object RecoveryCode {
    fun format(key: ByteArray): String {
        require(key.size == 32)
        // Example: 32 bytes give 64 digits in 16 groups of four joined by 15 dashes, 79 characters
        // in all.
        return key.joinToString("") { "%02X".format(it) }.chunked(4).joinToString("-")
    }

    /** Spaces, dashes and case are ignored; anything else that is not 64 hex digits gives null. */
    fun parse(code: String): ByteArray? {
        val digits = code.filterNot { it == ' ' || it == '-' }.uppercase()
        if (!digits.matches(Regex("[0-9A-F]{64}"))) return null
        // Each byte comes from two hex digits; values above 7F become negative Byte values.
        return ByteArray(32) { digits.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
