/*
 * Stand-in for Google's sign-in service: the authorisation page that DesktopGoogleOAuth opens, the
 * token endpoint that redeems its code, and the signing keys that Google publishes at
 * GoogleOidcConfiguration.JWKS_URL. None of it can be reached here, so this holds its own RSA key
 * pair and hands its public key to CachedJwksKeySource as a JWKS document. [authorize] is the
 * outcome of the browser step: the person signs in with an e-mail and gets a one-time code for the
 * nonce, redirect URI and PKCE challenge sent. As the DesktopOidcCodeExchanger it redeems the code
 * once, checks the redirect URI and the verifier against the challenge (S256), and returns an RS256
 * ID token with the claims GoogleIdTokenVerifier checks. The program never chooses it; the
 * development backend does when it runs as a release backend.
 */
package com.daldato.stubs.features

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.services.CachedJwksKeySource
import com.daldato.shared.services.DesktopOidcCodeExchanger
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class DevelopmentGoogleSignIn(private val clientId: String) : DesktopOidcCodeExchanger {
    private class Authorization(val email: String, val nonce: String, val redirectUri: String, val challenge: String)

    /**
     * A new key pair is made for each instance, so ID tokens signed before a restart no longer
     * verify, unlike Google, whose published keys outlive any one process.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2_048) }.generateKeyPair()
    private val keyId = UUID.randomUUID().toString()
    private val codes = ConcurrentHashMap<String, Authorization>()

    /** The published key set: the public half of the signing key. */
    fun jwks(): CachedJwksKeySource.Document {
        val key = keys.public as RSAPublicKey
        val jwk = buildJsonObject {
            put("kty", "RSA")
            put("use", "sig")
            put("alg", "RS256")
            put("kid", keyId)
            put("n", base64Url(unsigned(key.modulus)))
            put("e", base64Url(unsigned(key.publicExponent)))
        }
        return CachedJwksKeySource.Document(buildJsonObject { put("keys", buildJsonArray { add(jwk) }) }.toString(), null)
    }

    /** The browser step: [email] signs in, and the code for [redirectUri] is bound to [nonce] and the PKCE [challenge]. */
    fun authorize(email: String, nonce: String, redirectUri: String, challenge: String): String =
        base64Url(ContentProtection.random(32)).also { codes[it] = Authorization(email, nonce, redirectUri, challenge) }

    override suspend fun exchange(grant: DesktopOidcGrant): String {
        // The first redemption spends the code, whether or not it succeeds.
        val authorization = codes.remove(grant.authorizationCode)
        val challenge = base64Url(ContentProtection.hash(grant.codeVerifier.toByteArray(Charsets.US_ASCII)))
        // Only the code, redirect URI and verifier are checked; no client credentials are, unlike
        // Google's token endpoint.
        if (authorization == null || authorization.redirectUri != grant.redirectUri || authorization.challenge != challenge) {
            throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        val issued = System.currentTimeMillis() / 1_000
        val header = buildJsonObject {
            put("alg", "RS256")
            put("typ", "JWT")
            put("kid", keyId)
        }
        val claims = buildJsonObject {
            put("iss", "https://accounts.google.com")
            put("aud", clientId)
            // Google's subject is a stable account number; here it follows from the e-mail, so the
            // same person keeps one account across restarts of the backend.
            put("sub", BigInteger(1, ContentProtection.hash(authorization.email.toByteArray())).toString().take(21))
            put("email", authorization.email)
            put("email_verified", true)
            put("nonce", authorization.nonce)
            put("iat", issued)
            put("exp", issued + 3_600)
        }
        val signed = base64Url(header.toString().toByteArray()) + "." + base64Url(claims.toString().toByteArray())
        val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keys.private); update(signed.toByteArray()) }.sign()
        return signed + "." + base64Url(signature)
    }

    private fun base64Url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /** A JWK number is big-endian without the sign byte that BigInteger adds. */
    private fun unsigned(value: BigInteger): ByteArray = value.toByteArray().let { if (it[0] == 0.toByte()) it.copyOfRange(1, it.size) else it }
}
