package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Client → Server: begin an OIDC verification by requesting a challenge for
 * this installation and the device [identityPublicKey].
 *
 * `toString` is redacted so the key never shows up in a log line.
 */
@Serializable
public class OidcChallengeRequest(
    public val installation: DeviceId,
    public val identityPublicKey: ByteArray,
) {
    /**
     * As a plain class, equals compares references, so two requests with identical key bytes are
     * never equal.
     */
    override fun toString(): String = "OidcChallengeRequest(redacted)"
}
