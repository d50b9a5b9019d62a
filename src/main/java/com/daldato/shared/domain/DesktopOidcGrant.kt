package com.daldato.shared.domain

/** Authorization code grant for desktop OIDC. [toString] is redacted so secret fields stay out of logs. */
public class DesktopOidcGrant(
    public val authorizationCode: String,
    public val redirectUri: String,
    public val codeVerifier: String,
) {
    /**
     * Fixed text replaces the default, keeping the code and verifier out of logs and exceptions.
     */
    override fun toString(): String = "DesktopOidcGrant(redacted)"
}
