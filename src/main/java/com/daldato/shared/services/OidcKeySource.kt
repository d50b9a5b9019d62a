/*
 * Looks up an RSA public key by kid, or returns null when none is found.
 */
package com.daldato.shared.services

import java.security.interfaces.RSAPublicKey

interface OidcKeySource { suspend fun key(kid: String): RSAPublicKey? }
