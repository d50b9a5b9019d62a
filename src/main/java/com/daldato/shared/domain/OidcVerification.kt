package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Client → Server: submit the OIDC identity proof for a prior [OidcChallenge].
 *
 * [idToken] is the OIDC ID token; [signature] is the device identity key's
 * signature over the challenge nonce.
 * `toString` is redacted: neither an ID token nor a signature may show up in
 * a log line.
 */
@Serializable
public class OidcVerification(
    public val challengeId: String,
    public val idToken: String,
    public val signature: ByteArray,
) {
    /**
     * Every instance prints the same fixed text, so log lines cannot tell one verification from
     * another.
     */
    override fun toString(): String = "OidcVerification(redacted)"
}
