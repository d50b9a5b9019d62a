/*
 * Serializable signed answer to a challenge; toString hides both fields.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentProof(
    public val challengeId: String,
    public val signature: ByteArray,
) {
    override fun toString(): String = "DevelopmentProof(redacted)"
}
