package com.daldato.shared.domain

/**
 * A redacting container for encoded image bytes. `toString()` is a fixed
 * redacted label so a log line or crash report never carries the bytes or
 * their length.
 *
 * The bytes are zeroed on [clear].
 */
public class PreparedImage(
    public val bytes: ByteArray,
    public val mime: String,
    public val width: Int,
    public val height: Int,
) {
    /** Zeroes the owned plaintext byte array before its last reference is dropped. */
    public fun clear() {
        // Zeroes in place, so every holder of this array sees zeros afterwards; read the bytes
        // before calling.
        bytes.fill(0)
    }

    /**
     * Fixed text so the bytes, their size and the dimensions stay out of logs.
     */
    override fun toString(): String = "PreparedImage(redacted)"
}
