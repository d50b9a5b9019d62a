/*
 * Turns an OIDC challenge into a string by sending the request's authorization code, redirect URI
 * and code verifier to the exchanger. The challenge argument is not read. With no exchanger
 * configured, the step aborts through authority.fail with CONFIGURATION_UNAVAILABLE, so the
 * exchange call is never reached.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.OidcChallenge

internal class VerifyDesktopOidcStep(
    private val exchanger: DesktopOidcCodeExchanger?,
    private val authority: IdentityAuthority,
    private val request: DesktopOidcVerification,
) : suspend (OidcChallenge) -> String {
    override suspend fun invoke(challenge: OidcChallenge): String {
        val exchange = exchanger ?: authority.fail(CommunicationsFailure.CONFIGURATION_UNAVAILABLE)
        return exchange.exchange(DesktopOidcGrant(request.authorizationCode, request.redirectUri, request.codeVerifier))
    }
}
