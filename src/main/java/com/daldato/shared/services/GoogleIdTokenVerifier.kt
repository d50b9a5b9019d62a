/*
 * Checks a Google RS256 ID token and turns it into an OidcIdentity. The token is split into
 * header, payload and signature; the header's kid selects a key from the OidcKeySource, and the
 * signature is checked before any claim is trusted. Then issuer, audience, authorized party, time
 * window, nonce, subject and verified email are checked. Every rejected token throws
 * AUTHENTICATION_FAILED, while a failed or empty key lookup throws IDENTITY_UNAVAILABLE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.security.MessageDigest
import java.security.Signature
import java.util.Base64
import java.util.concurrent.CancellationException

/** Verifies Google RS256 identity tokens for the configured app and desktop audiences. */
class GoogleIdTokenVerifier(
    private val configuration: GoogleOidcConfiguration,
    private val keys: OidcKeySource,
    private val now: () -> Long = { System.currentTimeMillis() },
) : OidcTokenVerifier {
    private fun fail(): Nothing = throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
    private fun part(value: String): ByteArray = try { Base64.getUrlDecoder().decode(value) } catch (_: IllegalArgumentException) { fail() }
    private fun json(bytes: ByteArray): JsonObject = try { Json.parseToJsonElement(bytes.decodeToString()).jsonObject } catch (_: Exception) { fail() }
    private fun text(obj: JsonObject, name: String): String? = (obj[name] as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content
    // Accepts only an unquoted JSON number that fits a Long, so "exp": "1700000000" as a string
    // fails.
    private fun seconds(obj: JsonObject, name: String): Long = (obj[name] as? JsonPrimitive)?.takeIf { !it.isString }?.longOrNull ?: fail()

    override suspend fun verify(idToken: String, expectedNonce: String): OidcIdentity {
        // Caps the token at 8,192 characters before any Base64 or JSON work is done.
        if (idToken.length !in 1..8_192 || expectedNonce.isEmpty()) fail()
        val parts = idToken.split('.')
        if (parts.size != 3 || parts.any(String::isEmpty)) fail()
        val header = json(part(parts[0]))
        // A header with any crit entry is rejected outright, whatever it lists.
        if (text(header, "alg") != "RS256" || header["crit"] != null) fail()
        text(header, "typ")?.let { if (it != "JWT") fail() }
        val keyId = text(header, "kid")?.takeIf { it.length in 1..128 } ?: fail()
        // A key lookup failure means the identity provider is unavailable, not that the token is bad.
        val key = try { keys.key(keyId) } catch (cause: CancellationException) { throw cause } catch (_: Exception) { null }
            ?: throw CommunicationsException(CommunicationsFailure.IDENTITY_UNAVAILABLE)
        // The signature covers the encoded header and payload text exactly as received, not the
        // decoded JSON.
        val signed = "${parts[0]}.${parts[1]}".encodeToByteArray()
        val verified = try {
            // Undecodable signature bytes or a key unusable for SHA256withRSA end up as false, so
            // they reject the token rather than leaking another error.
            Signature.getInstance("SHA256withRSA").apply { initVerify(key); update(signed) }.verify(part(parts[2]))
        } catch (_: Exception) {
            false
        }
        if (!verified) fail()

        val claims = json(part(parts[1]))
        if (text(claims, "iss") !in GoogleOidcConfiguration.ISSUERS) fail()
        val audience = text(claims, "aud")
        if (audience != configuration.audience && audience != configuration.desktopAudience) fail()
        val party = text(claims, "azp")
        // For the main audience, azp must be in authorizedParties when that set is non-empty; for
        // the desktop audience, an azp that is present must equal the audience.
        if (audience == configuration.audience) {
            if (configuration.authorizedParties.isNotEmpty() && party !in configuration.authorizedParties) fail()
        } else if (party != null && party != audience) fail()

        val currentSeconds = now() / 1_000
        // With exp 1000 and a skew of 60, the token passes at second 1059 and fails from 1060.
        if (currentSeconds >= seconds(claims, "exp") + configuration.clockSkewSeconds) fail()
        if (seconds(claims, "iat") > currentSeconds + configuration.clockSkewSeconds) fail()

        val actualNonce = text(claims, "nonce") ?: fail()
        // Compares the bytes in constant time.
        if (!MessageDigest.isEqual(actualNonce.encodeToByteArray(), expectedNonce.encodeToByteArray())) fail()
        val subject = text(claims, "sub")?.takeIf { it.length in 1..255 && it.none(Char::isISOControl) } ?: fail()
        val email = text(claims, "email")?.takeIf {
            it.length in 3..254 && it.none { c -> c.isWhitespace() || c.isISOControl() }
        } ?: fail()
        val verifiedEmail = (claims["email_verified"] as? JsonPrimitive)?.let {
            // Accepts a JSON true or the string "true"; a missing claim gives null and fails.
            it.booleanOrNull ?: it.content.toBooleanStrictOrNull()
        }
        if (verifiedEmail != true) fail()
        return OidcIdentity("google", subject, email)
    }
}
