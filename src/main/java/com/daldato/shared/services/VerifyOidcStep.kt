/*
 * Returns the request's ID token unchanged and ignores the challenge.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcVerification

internal class VerifyOidcStep(
    private val request: OidcVerification,
) : suspend (OidcChallenge) -> String {
    override suspend fun invoke(challenge: OidcChallenge): String = request.idToken
}
