package com.daldato.shared.crypto

/**
 * Ciphertext bytes tagged with a message `type`.
 *
 * [toString] never exposes the bytes.
 */
public class SignalCiphertext(
    public val type: Int,
    public val bytes: ByteArray,
) {
    /**
     * Keeps both the type and the bytes out of logs and string templates.
     */
    override fun toString(): String = "SignalCiphertext(redacted)"
}
