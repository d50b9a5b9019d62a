/*
 * Keeps RSA signature-verification keys, parsed from a fetched JWKS document, in a map keyed by
 * kid. Lookups, refreshes and the expiry state they share all run under one mutex. A cached key is
 * returned only until expiresAt. Fetches are spaced at least minRefreshMillis apart, and a failed
 * or empty fetch leaves the previous key set in place.
 */
package com.daldato.shared.services

import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class CachedJwksKeySource(
  private val fetch: suspend () -> Document,
  private val now: () -> Long = { System.currentTimeMillis() },
  private val minRefreshMillis: Long = 60_000,
  private val maxCacheMillis: Long = 86_400_000
) : OidcKeySource {
  private val mutex = Mutex()
  private var keys: Map<String, RSAPublicKey> = emptyMap()
  private var expiresAt = Long.MIN_VALUE
  // Starting at half of Long.MIN_VALUE keeps current - lastAttempt from overflowing on the first
  // call, so the first lookup always fetches.
  private var lastAttempt = Long.MIN_VALUE / 2

  class Document(val json: String, val maxAgeSeconds: Long?)

  override suspend fun key(kid: String): RSAPublicKey? = mutex.withLock {
    val current = now()
    /**
     * A kid that is missing from a valid cache still falls through to a refresh, so newly rotated
     * keys can be picked up.
     */
    if (current < expiresAt) keys[kid]?.let { return@withLock it }
    if (current - lastAttempt >= minRefreshMillis) {
      lastAttempt = current
      try {
        val document = fetch()
        val parsed = parse(document.json)
        // A document with no usable keys does not replace keys or extend expiresAt.
        if (parsed.isNotEmpty()) {
          keys = parsed
          // For example, a max age of 3600 s gives 3,600,000 ms, null gives 300,000 ms, and 10 s
          // is raised to the 60,000 ms floor.
          expiresAt = current + (document.maxAgeSeconds ?: 300).times(1_000)
            .coerceIn(minRefreshMillis, maxCacheMillis)
        }
      } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so that the broad catch below does not swallow coroutine
        // cancellation.
        throw cancelled
      } catch (_: Exception) {
        // Keep the last successfully verified key set and retry after the bounded interval.
      }
    }
    if (current < expiresAt) keys[kid] else null
  }

  companion object {
    fun parse(json: String): Map<String, RSAPublicKey> {
      val array = Json.parseToJsonElement(json).jsonObject["keys"]?.jsonArray
        ?: return emptyMap()
      // More than 32 keys throws, and key() catches that as a failed fetch.
      require(array.size <= 32)
      val factory = KeyFactory.getInstance("RSA")
      return array.mapNotNull {
        val key = it as? JsonObject ?: return@mapNotNull null
        // A missing use or alg field is accepted; only a value other than sig or RS256 rejects the
        // key.
        if (key.text("kty") != "RSA" || key.text("use")?.let { use -> use != "sig" } == true) {
          return@mapNotNull null
        }
        if (key.text("alg")?.let { algorithm -> algorithm != "RS256" } == true) {
          return@mapNotNull null
        }
        val kid = key.text("kid")?.takeIf { value -> value.length in 1..128 }
          ?: return@mapNotNull null
        val modulus = BigInteger(1, Base64.getUrlDecoder().decode(key.text("n") ?: return@mapNotNull null))
        val exponent = BigInteger(1, Base64.getUrlDecoder().decode(key.text("e") ?: return@mapNotNull null))
        if (modulus.bitLength() < 2_048) return@mapNotNull null
        kid to factory.generatePublic(RSAPublicKeySpec(modulus, exponent)) as RSAPublicKey
      }.toMap()
    }

    /**
     * Only JSON string values count, so numbers and booleans read as absent.
     */
    private fun JsonObject.text(name: String) = (this[name] as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content
  }
}
