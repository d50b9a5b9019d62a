/*
 * Serializable desktop OIDC code grant, tied to a challenge id and signature bytes.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DesktopOidcVerification(
    public val challengeId: String,
    public val authorizationCode: String,
    public val redirectUri: String,
    public val codeVerifier: String,
    public val signature: ByteArray,
) {
    /**
     * Fixed text hides the code, verifier and signature when printed.
     */
    override fun toString(): String = "DesktopOidcVerification(redacted)"
}
