/*
 * Serializable holder for a challenge id, a code and its signature, whose toString hides every
 * value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class BootstrapVerification(
    public val challengeId: String,
    public val code: CharArray,
    public val signature: ByteArray,
) {
    override fun toString(): String = "BootstrapVerification(redacted)"
}
