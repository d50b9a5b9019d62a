/*
 * Serializable challenge holding an id, nonce bytes and an expiry value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DevelopmentChallenge(
    public val id: String,
    public val nonce: ByteArray,
    public val expiresAt: Long,
) {
    /**
     * The constant string keeps the nonce and id out of logs.
     */
    override fun toString(): String = "DevelopmentChallenge(redacted)"
}
