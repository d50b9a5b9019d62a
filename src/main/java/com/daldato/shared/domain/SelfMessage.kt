package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Self-message content in its local, decrypted form. The text is a single
 * string, so multi-line content survives without any application-level
 * escaping.
 *
 * `toString()` is intentionally redacted: `text` is user-authored content
 * and must never leak into exception messages, logs, crash reports, or
 * any other string sink. Use `SelfMessage.id` or a purpose-built formatter
 * when displaying a message.
 */
@Serializable
data class SelfMessage(
    val id: String,
    val account: UserId,
    val author: DeviceId,
    val createdAt: Long,
    /**
     * User-authored content.
     *
     * Do **not** log this value or any containing object via
     * `toString()` / string-template interpolation — `SelfMessage.toString()`
     * is overridden below to redact it.
     */
    val text: String,
) {
    /**
     * Redacting here also covers the generated data-class methods that build strings, such as
     * string templates over a containing object; `copy`, `equals` and serialization still carry
     * `text` unchanged, so serialized output needs the same care as logs.
     */
    override fun toString(): String = "SelfMessage(redacted)"
}
