package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A challenge for OIDC verification.
 * `id` identifies the challenge; `nonce` is the value the proof is bound to.
 */
@Serializable
public class OidcChallenge(
    public val id: String,
    public val nonce: ByteArray,
    public val expiresAt: Long,
) {
    /**
     * Fixed text exposes no field; equals still compares references, not nonce bytes.
     */
    override fun toString(): String = "OidcChallenge(redacted)"
}
