/*
 * Posts a renewed consent to the terms and privacy documents to the identity backend and turns the
 * returned device session into a completed onboarding state. The request body is serialized once
 * and sent with a bearer token. The response is read up to a size cap, then decoded either as a
 * failure reason or as a DeviceSession, which is passed to validate. The session's recorded
 * consent must match every requested field and the contacts must pass the verification checks
 * before success is returned. Both the request bytes and the response bytes are zeroed in finally
 * blocks, whatever the outcome.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingReconsentRequest
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SignInSource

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

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.serializer

internal suspend fun HttpIdentityBackend.renewOnboardingConsentCall(
    termsVersion: String,
    termsRevision: Long,
    termsLocale: String,
    privacyVersion: String,
    privacyRevision: Long,
    privacyLocale: String,
): OnboardingState {
    // Encoded to a byte array so that the outer finally block can zero this buffer once the call
    // ends, whether it succeeds or fails.
    val body = serviceJson.encodeToString(
        OnboardingReconsentRequest.serializer(),
        OnboardingReconsentRequest(
            termsVersion,
            termsRevision,
            termsLocale,
            privacyVersion,
            privacyRevision,
            privacyLocale,
        ),
    ).encodeToByteArray()
    try {
        val path = "/v1/identity/onboarding/reconsent"
        // The run block yields the decoded DeviceSession, and validate receives it before any
        // consent or contact checks run.
        val session = validate(
            run {
                val response = try {
                    client.request(base.resolve(path).toASCIIString()) {
                        // With expectSuccess off, a non-2xx response reaches the status check
                        // below instead of failing inside the client, so its body can still be
                        // decoded.
                        expectSuccess = false
                        method = HttpMethod.Post
                        // checkNotNull throws IllegalStateException when no credential exists, so
                        // no request is sent without a token.
                        header(HttpHeaders.Authorization, "Bearer " + checkNotNull(credential()).token)
                        contentType(ContentType.Application.Json)
                        setBody(body)
                    }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: IOException) {
                    // Only the exception's class name goes into the diagnostic, not its message.
                    if (path.startsWith("/v1/identity/")) {
                        oidcDiagnostic?.invoke(
                            "BACKEND_NETWORK_FAILURE route=" + path + " class=" + error.javaClass.simpleName,
                        )
                    }
                    networkFailure(error)
                }
                val channel = response.bodyAsChannel()
                // Read one byte past the limit so an oversized body fails the size check below.
                val bytes = try {
                    channel.readRemaining(131073L).readBytes()
                } catch (error: IOException) {
                    networkFailure(error)
                } finally {
                    // Cancelling the channel in finally releases the response body on every exit:
                    // a full read, a read error, or a read that stopped at the limit.
                    channel.cancel(null)
                }
                try {
                    // A body of 131073 bytes, one over the cap, fails here with
                    // IllegalArgumentException, while 131072 bytes passes.
                    require(bytes.size <= 131072)
                    if (response.status.value !in 200..299) {
                        // The error body is read as a JSON string that names a
                        // CommunicationsFailure constant. A parse error or an unknown name yields
                        // null, and the thrown failure then falls back to IDENTITY_UNAVAILABLE.
                        val decoded = try {
                            CommunicationsFailure.valueOf(
                                try {
                                    serviceJson.decodeFromString(String.serializer(), bytes.decodeToString())
                                } catch (e: Exception) {
                                    throw IllegalArgumentException("Invalid service payload")
                                },
                            )
                        } catch (e: Exception) {
                            null
                        }
                        if (path.startsWith("/v1/identity/")) {
                            oidcDiagnostic?.invoke(
                                "BACKEND_FAILURE route=" + path + " status=" + response.status.value + " " +
                                    (decoded?.let { "reason=$it" } ?: "reason=undecodable"),
                            )
                        }
                        throw CommunicationsException(decoded ?: CommunicationsFailure.IDENTITY_UNAVAILABLE)
                    }
                    try {
                        serviceJson.decodeFromString(DeviceSession.serializer(), bytes.decodeToString())
                    } catch (e: Exception) {
                        throw IllegalArgumentException("Invalid service payload")
                    }
                } finally {
                    // Zeroes the response buffer on every exit from the status check and decoding,
                    // including thrown failures.
                    bytes.fill(0)
                }
            },
        )
        // The server's consent must echo all six requested fields exactly. A null consent or any
        // mismatch, such as revision 4 returned for a request for revision 5, becomes
        // CONSENT_REQUIRED.
        val consent = session.consent?.takeIf {
            it.termsVersion == termsVersion &&
                it.termsRevision == termsRevision &&
                it.termsLocale == termsLocale &&
                it.privacyVersion == privacyVersion &&
                it.privacyRevision == privacyRevision &&
                it.privacyLocale == privacyLocale
        } ?: throw CommunicationsException(CommunicationsFailure.CONSENT_REQUIRED)
        // The mobile status must be USER_CONFIRMED or VERIFIED and SignInSource.verified must
        // hold; otherwise require throws IllegalArgumentException.
        require(
            session.contacts.mobile in setOf(
                ContactVerificationStatus.USER_CONFIRMED,
                ContactVerificationStatus.VERIFIED,
            ) && SignInSource.verified(session.contacts, session.emailSource),
        )

        // On success every LegalDocumentId is reported as ACCEPTED_CURRENT, and the first
        // completion time is the consent's acceptedAt, read as epoch milliseconds.
        return OnboardingState(
            stage = OnboardingStage.COMPLETE,
            legallyComplete = true,
            documents = LegalDocumentId.entries.map {
                LegalDocumentState(it, null, LegalStatus.ACCEPTED_CURRENT, null, true)
            },
            firstCompletedAt = Instant.fromEpochMilliseconds(consent.acceptedAt),
            contacts = session.contacts,
            verifiedEmail = session.verifiedEmail,
            signInVerified = true,
        )
    } finally {
        body.fill(0)
    }
}
