/*
 * Keeps a one-time code in a private copy of the caller's characters, checked on construction and
 * readable only through useValue until clear zeroes it.
 */
package com.daldato.shared.domain

class OtpCode(input: CharArray) {
    private val value: CharArray = input.copyOf()
    private var closed = false

    init {
        // Accepts 4 to 12 ASCII letters or digits: "12ab" passes, "12" or "ab-1" fails.
        val valid = value.size in 4..12 && value.all { it.isLetterOrDigit() && it.code < 128 }
        if (!valid) {
            // Wipe the copied input before rejecting it
            value.fill('\u0000')
            throw IllegalArgumentException("Invalid OTP input")
        }
    }

    fun <T> useValue(block: (CharArray) -> T): T {
        // Fails with IllegalStateException once clear has run.
        check(!closed)
        return block(value)
    }

    fun clear() {
        value.fill('\u0000')
        closed = true
    }

    override fun toString(): String = "OtpCode(redacted)"
}
