/*
 * Verifies an ID token against an expected nonce and yields an OidcIdentity.
 */
package com.daldato.shared.services

interface OidcTokenVerifier { suspend fun verify(idToken: String, expectedNonce: String): OidcIdentity }
