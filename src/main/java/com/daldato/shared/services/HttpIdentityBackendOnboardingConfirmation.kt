/*
 * Posts the user's acceptance of specific terms and privacy revisions and turns the backend's
 * reply into a completed onboarding state. The request body is built first. The reply is read
 * under a size cap and decoded either as an error name or as a device session. The session is then
 * checked against the exact consent that was sent. Both the request and response byte buffers are
 * zeroed on every exit path.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingConfirmationRequest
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
import kotlinx.serialization.encodeToString

/**
 * Returns a COMPLETE state only when the returned session echoes the same consent fields and shows
 * a confirmed mobile contact and a verified sign-in source. Any other outcome throws.
 */
internal suspend fun HttpIdentityBackend.confirmAndCompleteOnboardingCall(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String?
    ): OnboardingState {
        // The body is kept as bytes rather than a String so the outer finally can overwrite it.
        val body = serviceJson.encodeToString(
            OnboardingConfirmationRequest(
                mobileE164,
                termsVersion,
                termsRevision,
                termsLocale,
                privacyVersion,
                privacyRevision,
                privacyLocale,
                applicationVersion
            )
        ).encodeToByteArray()
        try {
            val path = "/v1/identity/onboarding/confirm"
            val response = try {
                // With expectSuccess off, non-2xx replies do not throw here and reach the status
                // check below, which maps them to CommunicationsException.
                client.request(base.resolve(path).toASCIIString()) {
                    expectSuccess = false
                    method = HttpMethod.Post
                    // A missing credential throws IllegalStateException before any request is
                    // sent.
                    header(HttpHeaders.Authorization, "Bearer " + checkNotNull(credential()).token)
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: IOException) {
                if (path.startsWith("/v1/identity/")) {
                    // The diagnostic carries only the route and the exception class name, never
                    // the exception message or any body content.
                    oidcDiagnostic?.invoke(
                        "BACKEND_NETWORK_FAILURE route=" + path + " class=" + error.javaClass.simpleName
                    )
                }
                networkFailure(error)
            }
            val channel = response.bodyAsChannel()
            // Reads one byte past the limit so oversized responses can be rejected below.
            val responseBytes = try {
                try {
                    channel.readRemaining(131073L).readBytes()
                } catch (error: IOException) {
                    networkFailure(error)
                }
            } finally {
                // Cancelling the channel in finally discards any unread remainder, whether reading
                // succeeded or failed.
                channel.cancel(null)
            }
            val deviceSession = try {
                // The size check runs before the status check, so error bodies are capped too. A
                // body of 131072 bytes passes, but one that filled the 131073-byte read fails with
                // IllegalArgumentException.
                require(responseBytes.size <= 131072)
                if (response.status.value !in 200..299) {
                    // Error bodies carry the failure name as a JSON string.
                    val decoded = try {
                        // The inner catch hides parser details behind a fixed message. The outer
                        // catch also turns an unknown enum name into null.
                        val reason = try {
                            serviceJson.decodeFromString<String>(responseBytes.decodeToString())
                        } catch (e: Exception) {
                            throw IllegalArgumentException("Invalid service payload")
                        }
                        CommunicationsFailure.valueOf(reason)
                    } catch (e: Exception) {
                        null
                    }
                    // The diagnostic prints reason=undecodable when the name was unreadable. The
                    // thrown failure then falls back to IDENTITY_UNAVAILABLE, so a plain-text
                    // error body still yields a CommunicationsException.
                    if (path.startsWith("/v1/identity/")) {
                        oidcDiagnostic?.invoke(
                            "BACKEND_FAILURE route=" + path + " status=" + response.status.value + " " +
                                (decoded?.let { "reason=$it" } ?: "reason=undecodable")
                        )
                    }
                    throw CommunicationsException(decoded ?: CommunicationsFailure.IDENTITY_UNAVAILABLE)
                }
                try {
                    // Any parse failure of a success body surfaces as the same fixed-message
                    // IllegalArgumentException.
                    serviceJson.decodeFromString<DeviceSession>(responseBytes.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            } finally {
                // The reply bytes are wiped whether decoding succeeded, failed, or threw a
                // CommunicationsException.
                responseBytes.fill(0)
            }
            val session = validate(deviceSession)
            val consent = session.consent
            // Every consent field must match the values just sent. For example, a matching version
            // but a different revision throws CONSENT_REQUIRED.
            if (consent == null ||
                consent.termsVersion != termsVersion ||
                consent.termsRevision != termsRevision ||
                consent.termsLocale != termsLocale ||
                consent.privacyVersion != privacyVersion ||
                consent.privacyRevision != privacyRevision ||
                consent.privacyLocale != privacyLocale
            ) throw CommunicationsException(CommunicationsFailure.CONSENT_REQUIRED)
            // Other contact states, or a sign-in source that SignInSource.verified rejects, throw
            // IllegalArgumentException instead of returning a state.
            require(
                session.contacts.mobile in setOf(
                    ContactVerificationStatus.USER_CONFIRMED,
                    ContactVerificationStatus.VERIFIED
                ) && SignInSource.verified(session.contacts, session.emailSource)
            )
            // The state is assembled locally, not read from the reply. Each LegalDocumentId entry
            // is marked accepted, and firstCompletedAt is the consent's acceptedAt read as epoch
            // milliseconds.
            return OnboardingState(
                stage = OnboardingStage.COMPLETE,
                legallyComplete = true,
                documents = LegalDocumentId.entries.map {
                    // Each document is marked ACCEPTED_CURRENT without its document or acceptance,
                    // and as satisfied.
                    LegalDocumentState(it, null, LegalStatus.ACCEPTED_CURRENT, null, true)
                },
                firstCompletedAt = Instant.fromEpochMilliseconds(consent.acceptedAt),
                contacts = session.contacts,
                verifiedEmail = session.verifiedEmail,
                signInVerified = true
            )
        } finally {
            // This runs after the return value is built as well as after any exception, so the
            // request bytes never outlive the call.
            body.fill(0)
        }
    }
