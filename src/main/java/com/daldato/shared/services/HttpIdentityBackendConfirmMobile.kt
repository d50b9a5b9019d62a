/*
 * Posts a mobile number as JSON to the identity confirm endpoint, authorised with the stored
 * credential's bearer token, and turns the capped response into a validated session or a
 * CommunicationsException. Request and response bytes are zeroed in finally blocks once they have
 * been used. A non-2xx body is read as a JSON string naming a CommunicationsFailure, with
 * IDENTITY_UNAVAILABLE as the fallback.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.VerifiedAccountSession

import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.utils.io.core.readBytes

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.serialization.encodeToString
import kotlinx.serialization.decodeFromString

import kotlin.text.decodeToString
import kotlin.text.encodeToByteArray
import kotlin.text.startsWith

internal suspend fun HttpIdentityBackend.confirmMobileCall(
    mobile: String,
): VerifiedAccountSession {
    // Kept as a byte array so the outer finally can zero it whatever the outcome.
    val requestBytes = serviceJson.encodeToString(MobileConfirmation(mobile)).encodeToByteArray()
    return try {
        val path = "/v1/identity/mobile/confirm"
        val response = try {
            client.request(base.resolve(path).toASCIIString()) {
                // Turned off so that non-2xx responses reach the status check below instead of
                // failing inside the client.
                expectSuccess = false
                method = HttpMethod.Post
                // checkNotNull throws IllegalStateException before anything is sent when no
                // credential is stored.
                header(
                    HttpHeaders.Authorization,
                    "Bearer ${checkNotNull(credential()).token}",
                )
                contentType(ContentType.Application.Json)
                setBody(requestBytes)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: IOException) {
            // path is a fixed identity route, so this runs whenever a hook is set, and it logs
            // only the exception class name.
            if (path.startsWith("/v1/identity/")) oidcDiagnostic?.invoke(
                "BACKEND_NETWORK_FAILURE route=$path class=${error.javaClass.simpleName}")
            networkFailure(error)
        }
        val channel = response.bodyAsChannel()
        // One byte past the limit is read so that oversized bodies can be rejected.
        val body = try {
            channel.readRemaining(131_073L).readBytes()
        } catch (error: IOException) {
            networkFailure(error)
        } finally {
            // Runs whether the read succeeds or fails, releasing any unread part of the response.
            channel.cancel(null)
        }
        val session = try {
            // A read that returns 131,073 bytes fails here with IllegalArgumentException, while
            // 131,072 passes.
            require(body.size <= 131_072)
            // For example, a 503 whose body is not a JSON string gives a null reason, logs
            // reason=undecodable and throws with IDENTITY_UNAVAILABLE.
            if (response.status.value !in 200..299) {
                val reason = try {
                    // valueOf needs an exact constant name, and any decode or name mismatch
                    // becomes null through the catch below.
                    CommunicationsFailure.valueOf(
                        try {
                            serviceJson.decodeFromString<String>(body.decodeToString())
                        } catch (_: Exception) {
                            throw IllegalArgumentException("Invalid service payload")
                        },
                    )
                } catch (_: Exception) {
                    null
                }
                if (path.startsWith("/v1/identity/")) oidcDiagnostic?.invoke(
                    "BACKEND_FAILURE route=$path status=${response.status.value} ${
                        reason?.let { "reason=$it" } ?: "reason=undecodable"
                    }")
                throw CommunicationsException(
                    reason ?: CommunicationsFailure.IDENTITY_UNAVAILABLE,
                )
            }
            try {
                // Any decoding error is replaced by a fixed-message IllegalArgumentException.
                serviceJson.decodeFromString<DeviceSession>(body.decodeToString())
            } catch (_: Exception) {
                throw IllegalArgumentException("Invalid service payload")
            }
        } finally {
            // Zeroing happens before validate, on both the success path and the error path.
            body.fill(0)
        }
        validate(session)
    } finally {
        // Clears the encoded mobile number after success or any failure.
        requestBytes.fill(0)
    }
}
