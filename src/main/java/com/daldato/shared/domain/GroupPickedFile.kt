package com.daldato.shared.domain

/**
 * A file picked for upload: the raw bytes plus the MIME type and name.
 *
 * `toString` is overridden to redact the contents, so neither the bytes nor
 * the name or MIME type appear in the string form.
 */
data class GroupPickedFile(
    val bytes: ByteArray,
    val mime: String,
    val name: String,
) {
    /**
     * Equality and hashCode still compare the ByteArray by reference, since data classes do not
     * compare array contents.
     */
    override fun toString(): String = "GroupPickedFile(redacted)"
}
