/*
 * Talks HTTP and WebSocket to the identity, relay and service backend and turns each call into a
 * Result. Most public methods build a route from BackendRoutes and send it through json or
 * exchange. exchange adds the stored bearer token, caps the answer and maps a non-2xx body to a
 * CommunicationsException or ModelException. Sign-in flows fetch a challenge, sign a statement
 * built from it with this installation's identity key, post the proof, store the returned
 * DeviceCredential under one storage key and check its session with validate. Buffers holding
 * credentials, codes or payloads are zeroed once read, and pending one-time-code challenges stay
 * in memory between issueOtp and verifyOtp.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.CallTranscriptSegments
import com.daldato.shared.domain.ChangeDiscovery
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.CommunityInvite
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.CreateGroupCall
import com.daldato.shared.domain.DesktopOidcGrant
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.DevelopmentChallenge
import com.daldato.shared.domain.DevelopmentEnrollment
import com.daldato.shared.domain.DevelopmentPeer
import com.daldato.shared.domain.DevelopmentProof
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.DiscoveryQuery
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelQuota
import com.daldato.shared.domain.ModelReply
import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcChallengeRequest
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.SenderQuery
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.messaging.WebSocketEncryptedTransport
import io.ktor.client.HttpClient
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLPathPart
import io.ktor.utils.io.core.readBytes
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * 45 000 milliseconds, that is 45 seconds.
 */
const val MODEL_TIMEOUT_MS = 45_000L

/**
 * The backend's routes, in one place for this client and for any server that serves them. A
 * `{name}` segment is a path parameter. Every route but the one-time-code, sign-in and development
 * enrolment steps takes the device token as `Authorization: Bearer`. Bodies are JSON through
 * serviceJson unless marked raw; a failure answers a non-2xx status whose body is the JSON string
 * of a CommunicationsFailure name (a ModelFailure name on the model routes).
 */
object BackendRoutes {
    /** POST MobileConfirmation, answers DeviceSession. */
    const val MOBILE_CONFIRM = "/v1/identity/mobile/confirm"
    /** POST OnboardingConfirmationRequest, answers DeviceSession. */
    const val ONBOARDING_CONFIRM = "/v1/identity/onboarding/confirm"
    /** POST OnboardingReconsentRequest, answers DeviceSession. */
    const val ONBOARDING_RECONSENT = "/v1/identity/onboarding/reconsent"
    /** POST BootstrapOtpRequest (a bearer token, when sent, ties the code to that account), answers BootstrapChallenge. */
    const val OTP_REQUEST = "/v1/identity/otp/request"
    /** POST BootstrapVerification, answers DeviceCredential. */
    const val OTP_VERIFY = "/v1/identity/otp/verify"
    /** POST OidcChallengeRequest, answers OidcChallenge. */
    const val OIDC_CHALLENGE = "/v1/identity/oidc/challenge"
    /** POST DesktopOidcVerification, answers DeviceCredential. */
    const val OIDC_DESKTOP = "/v1/identity/oidc/desktop"
    /** POST OidcVerification, answers DeviceCredential. */
    const val OIDC_VERIFY = "/v1/identity/oidc/verify"
    /** POST DevelopmentEnrollment, answers DevelopmentChallenge. */
    const val DEVELOPMENT_CHALLENGE = "/v1/identity/development/challenge"
    /** POST DevelopmentProof, answers DeviceCredential. */
    const val DEVELOPMENT_ENROLL = "/v1/identity/development/enroll"
    /** GET, answers List<DevelopmentPeer>. */
    const val DEVELOPMENT_PEERS = "/v1/identity/development/peers"
    /** GET, answers DeviceSession. */
    const val SESSION = "/v1/identity/session"
    /** POST without body, answers DeviceSession. */
    const val EMAIL_SKIP = "/v1/identity/email/skip"
    /** GET, answers List<DeviceSession> of the account's devices. */
    const val DEVICES = "/v1/identity/devices"
    /** GET answers Boolean; PUT ChangeDiscovery answers Boolean. */
    const val DISCOVERY = "/v1/identity/discovery"
    /** POST DiscoveryQuery, answers UserId?. */
    const val DISCOVER = "/v1/identity/discover"
    /** GET, answers List<DeviceEndpoint>. */
    const val ACCOUNT_DEVICES = "/v1/identity/accounts/{user}/devices"
    /** POST SenderQuery, answers UserId?. */
    const val SENDER = "/v1/identity/sender"
    /** WebSocket of RelayWire frames. */
    const val RELAY = "/v1/relay"
    /** GET, answers List<GroupSnapshot>. */
    const val GROUPS = "/v1/groups"
    /** GET answers GroupSnapshot; PUT signed GroupSnapshot answers GroupSnapshot. */
    const val GROUP = "/v1/groups/{id}"
    /** GET ?after=N, answers List<GroupSnapshot>. */
    const val GROUP_HISTORY = "/v1/groups/{id}/history"
    /** PUT or GET raw bytes. */
    const val GROUP_BLOB = "/v1/groups/{id}/blobs/{blob}"
    /** POST raw wire ?revision=N, answers Boolean. */
    const val GROUP_SUBMIT = "/v1/groups/{id}/submit"
    /** PUT raw ?recipient=user, or GET raw. */
    const val BLOB = "/v1/blobs/{id}"
    /** PUT raw, or GET raw (404 when none). */
    const val BACKUP = "/v1/backup"
    /** POST CreateGroupCall, answers GroupCallRoom. */
    const val CALLS = "/v1/calls"
    /** GET, answers GroupCallRoom. */
    const val CALL = "/v1/calls/{id}"
    /** POST without body, answers GroupCallRoom. */
    const val CALL_JOIN = "/v1/calls/{id}/join"
    /** POST without body, answers GroupCallRoom. */
    const val CALL_LEAVE = "/v1/calls/{id}/leave"
    /** GET, answers TurnLease. */
    const val CALL_TURN = "/v1/calls/{id}/turn"
    /** POST raw wire, answers Boolean. */
    const val CALL_MEDIA = "/v1/calls/{id}/media"
    /** POST raw 16 kHz mono s16le PCM ?stream&sequence&language, answers CallTranscriptSegments. */
    const val CALL_TRANSCRIBE = "/v1/calls/{id}/transcribe"
    /** GET, answers ModelQuota. */
    const val MODEL_QUOTA = "/v1/models/quota"
    /** POST ModelInvocation, answers ModelReply. */
    const val MODEL_INVOKE = "/v1/models/invoke"
    /** GET answers List<CommunityRecord>; POST CreateCommunity answers CommunityRecord. */
    const val COMMUNITIES = "/v1/communities"
    /** POST CommunityInvite, answers CommunityRecord. */
    const val COMMUNITY_INVITE = "/v1/communities/{id}/invite"
    /** POST without body, answers CommunityRecord. */
    const val COMMUNITY_ACCEPT = "/v1/communities/{id}/accept"
    /** POST without body, answers Boolean. */
    const val COMMUNITY_LEAVE = "/v1/communities/{id}/leave"
    /** POST AddCommunitySubgroup, answers CommunityRecord. */
    const val COMMUNITY_SUBGROUPS = "/v1/communities/{id}/subgroups"
    /** POST the group id as a JSON string, answers CommunityRecord. */
    const val COMMUNITY_REQUESTS = "/v1/communities/{id}/requests"
    /** POST CommunityJoinRequest, answers CommunityRecord. */
    const val COMMUNITY_RESOLVE = "/v1/communities/{id}/requests/resolve"

    /** Fills the `{name}` segments of a route. */
    fun path(route: String, vararg values: Pair<String, String>): String =
        values.fold(route) { path, (name, value) -> path.replace("{$name}", value.encodeURLPathPart()) }
}

/**
 * The client of the identity, relay and service backend. The device credential lives in
 * [credentials] under one key, so each sign-in replaces the previous session.
 */
class HttpIdentityBackend(
    internal val client: HttpClient,
    baseUrl: String,
    internal val nativeCrypto: LibSignalMessagingProvider,
    internal val credentials: SecureStorage,
    private val allowDevelopmentNetwork: Boolean = false,
    val operatorElevationProofAvailable: Boolean = false,
    internal val oidcDiagnostic: ((String) -> Unit)? = null,
) : IdentityOnboardingBackend, GovernedModelBackend, PrivateGroupBackend {
    /**
     * Every route begins with '/', so base.resolve in exchange and messaging keeps only the scheme
     * and authority of baseUrl; any path in baseUrl is replaced rather than extended.
     */
    internal val base: URI = URI(baseUrl)

    val isDevelopment: Boolean get() = allowDevelopmentNetwork

    /**
     * Holds the kind of the most recent network failure recorded by networkFailure: dns, tls,
     * timeout, refused, or null for any other IOException. It is set on every network failure, not
     * only in development, and no successful request clears it; it is volatile so another thread
     * reads the latest value.
     */
    @Volatile var developmentNetworkFailureType: String? = null
        private set

    /**
     * Holds the stage signInWithDesktopOidc was in when it last stopped: challenge, authorize,
     * sign, verify or store. Each stage sets it before running and only a completed sign-in resets
     * it to null, so a failure in the browser step leaves authorize.
     */
    @Volatile var lastOidcFailureStage: String? = null
        private set

    // Challenges issued to this installation, kept by id until verified, for their nonces.
    private val bootstrap = ConcurrentHashMap<String, BootstrapChallenge>()

    /**
     * Reads and decodes the stored credential, answering null when nothing is stored or the stored
     * bytes don't decode. The raw bytes are zeroed whether decoding succeeds or not, and every
     * caller reads storage afresh rather than from a cache.
     */
    internal suspend fun credential(): DeviceCredential? {
        val bytes = credentials.get(CREDENTIAL_KEY) ?: return null
        return try {
            serviceJson.decodeFromString<DeviceCredential>(bytes.decodeToString())
        } catch (_: Exception) {
            null
        } finally {
            bytes.fill(0)
        }
    }

    /**
     * Records the failure kind, then always throws NETWORK_FAILURE; the Nothing return lets a
     * catch branch use it as its value. The fallback treats any IOException whose simple class
     * name contains Timeout, for example a client request-timeout type, as timeout.
     */
    internal fun networkFailure(error: IOException): Nothing {
        developmentNetworkFailureType = when (error) {
            is UnknownHostException -> "dns"
            is SSLException -> "tls"
            is SocketTimeoutException -> "timeout"
            is ConnectException -> "refused"
            else -> if (error.javaClass.simpleName.contains("Timeout")) "timeout" else null
        }
        throw CommunicationsException(CommunicationsFailure.NETWORK_FAILURE)
    }

    /**
     * Turns a backend session into the domain form after checking it; a failed check throws
     * IllegalArgumentException from require. Expiry is strict, so expiresAt equal to the current
     * millisecond fails and one millisecond later passes. The identity key is copied, so the
     * result doesn't share the session's array.
     */
    internal fun validate(session: DeviceSession): VerifiedAccountSession {
        // The session must name this installation and its identity key, and must not have expired.
        require(session.deviceId == nativeCrypto.deviceId && MessageDigest.isEqual(session.identityPublicKey, nativeCrypto.identityPublicKey()))
        require(session.expiresAt > System.currentTimeMillis())
        return VerifiedAccountSession(
            userId = session.userId,
            deviceId = session.deviceId,
            identityPublicKey = session.identityPublicKey.copyOf(),
            otpVerifiedAt = Instant.fromEpochMilliseconds(session.otpVerifiedAt),
            expiresAt = Instant.fromEpochMilliseconds(session.expiresAt),
            contacts = session.contacts,
            verifiedMobileLookup = session.verifiedMobileLookup,
            registeredAt = session.registeredAt?.let(Instant::fromEpochMilliseconds),
            manageDevices = session.manageDevices,
            verifiedEmail = session.verifiedEmail,
            emailSource = session.emailSource,
            consent = session.consent,
        )
    }

    /**
     * One request under the wire rules: the bearer token when [requireToken], a JSON or raw body,
     * a capped response read one byte past its limit, and a non-2xx body mapped to its failure.
     * Answers null for a 404 when [absent] allows it.
     */
    private suspend fun exchange(
        method: HttpMethod,
        path: String,
        body: ByteArray? = null,
        raw: Boolean = false,
        requireToken: Boolean = true,
        model: Boolean = false,
        absent: Boolean = false,
    ): ByteArray? {
        // When a token is required but no credential is stored, the request is never sent and
        // AUTHENTICATION_FAILED is thrown.
        val token = if (requireToken) credential()?.token else null
        if (requireToken && token == null) throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        val response = try {
            client.request(base.resolve(path).toASCIIString()) {
                // With expectSuccess off, a non-2xx answer comes back as an ordinary response, so
                // its body can be mapped to a failure below instead of raising the client's own
                // exception.
                expectSuccess = false
                this.method = method
                if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                if (body != null) {
                    contentType(if (raw) ContentType.Application.OctetStream else ContentType.Application.Json)
                    setBody(body)
                }
            }
        } catch (error: CancellationException) {
            // Cancellation propagates unchanged, so the coroutine stops instead of being reported
            // as a network failure.
            throw error
        } catch (error: IOException) {
            // Only identity routes report to oidcDiagnostic, and only the part of the path before
            // '?' and the exception class are passed.
            if (path.startsWith("/v1/identity/")) oidcDiagnostic?.invoke(
                "BACKEND_NETWORK_FAILURE route=${path.substringBefore('?')} class=${error.javaClass.simpleName}")
            networkFailure(error)
        }
        // Only successful raw answers get the 16 MiB cap; JSON answers and every error body, raw
        // or not, are capped at 128 KiB.
        val limit = if (raw && response.status.value in 200..299) RAW_LIMIT else JSON_LIMIT
        val channel = response.bodyAsChannel()
        val bytes = try {
            // Reading at most limit + 1 bytes detects an over-long body without buffering all of
            // it: a 200 000-byte JSON answer stops at 131 073 bytes, which exceeds JSON_LIMIT and
            // is rejected below.
            channel.readRemaining(limit + 1L).readBytes()
        } catch (error: IOException) {
            networkFailure(error)
        } finally {
            // Cancelling the channel discards whatever the server sent past the read, including
            // the rest of an over-long body.
            channel.cancel(null)
        }
        // The size check runs before the status check, so an over-long error body becomes
        // IllegalArgumentException rather than its mapped failure.
        if (bytes.size > limit) {
            bytes.fill(0)
            throw IllegalArgumentException("Invalid service payload")
        }
        // On 2xx the caller owns the bytes and must zero them; every other path through the try
        // below zeroes them here.
        if (response.status.value in 200..299) return bytes
        try {
            // A 404 becomes null only when absent is set, as in downloadBackup; any other 404
            // falls through to the failure mapping.
            if (absent && response.status.value == 404) return null
            // The error body should be a JSON string naming a failure; anything else decodes to
            // null and selects the fallback below.
            val name = try { serviceJson.decodeFromString<String>(bytes.decodeToString()) } catch (_: Exception) { null }
            // Model routes map the name to a ModelFailure, with UNAVAILABLE for unknown names, and
            // skip the identity diagnostic.
            if (model) throw ModelException(ModelFailure.entries.firstOrNull { it.name == name } ?: ModelFailure.UNAVAILABLE)
            val reason = CommunicationsFailure.entries.firstOrNull { it.name == name }
            if (path.startsWith("/v1/identity/")) oidcDiagnostic?.invoke(
                "BACKEND_FAILURE route=${path.substringBefore('?')} status=${response.status.value} ${reason?.let { "reason=$it" } ?: "reason=undecodable"}")
            // An unknown or undecodable name becomes IDENTITY_UNAVAILABLE, even on non-identity
            // routes.
            throw CommunicationsException(reason ?: CommunicationsFailure.IDENTITY_UNAVAILABLE)
        } finally {
            bytes.fill(0)
        }
    }

    /**
     * Sends a request through exchange and decodes a 2xx body as R. exchange is called without
     * absent, so it never returns null here. Any decode error becomes IllegalArgumentException
     * with a fixed message. The request body is zeroed in finally, so callers pass a fresh array
     * such as one from body.
     */
    private suspend inline fun <reified R> json(
        method: HttpMethod,
        path: String,
        body: ByteArray? = null,
        requireToken: Boolean = true,
        model: Boolean = false,
    ): R {
        try {
            val bytes = checkNotNull(exchange(method, path, body, requireToken = requireToken, model = model))
            try {
                return try { serviceJson.decodeFromString<R>(bytes.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
            } finally {
                bytes.fill(0)
            }
        } finally {
            body?.fill(0)
        }
    }

    /**
     * Encodes a value with serviceJson into a new UTF-8 byte array, which json zeroes after
     * sending.
     */
    private inline fun <reified B> body(value: B): ByteArray = serviceJson.encodeToString(value).encodeToByteArray()

    /**
     * Serialises the credential and hands the bytes to save, zeroing them afterwards even when
     * save throws, so save must copy anything it keeps.
     */
    private suspend fun store(credential: DeviceCredential, save: suspend (ByteArray) -> Unit) {
        val bytes = body(credential)
        try { save(bytes) } finally { bytes.fill(0) }
    }

    override val identityPublicKey: ByteArray get() = nativeCrypto.identityPublicKey()

    /**
     * Asks for a one-time code bound to this installation's device id and identity key; a request
     * naming another identity key is refused by require before any call. When a credential is
     * already stored its token is sent, tying the code to that account; otherwise the request goes
     * unauthenticated.
     */
    override suspend fun issueOtp(request: OtpRequest): Result<OtpChallenge> = coreResult {
        require(MessageDigest.isEqual(request.identityPublicKey, nativeCrypto.identityPublicKey()))
        val challenge = json<BootstrapChallenge>(
            HttpMethod.Post,
            BackendRoutes.OTP_REQUEST,
            body(BootstrapOtpRequest(request.channel, request.destination, nativeCrypto.deviceId, request.identityPublicKey)),
            requireToken = credential() != null,
        )
        // The challenge is kept only if it answers the requested channel, and it is cached by id
        // so verifyOtp can sign over it later.
        require(challenge.channel == request.channel)
        bootstrap[challenge.id] = challenge
        OtpChallenge(challenge.id, challenge.channel, Instant.fromEpochMilliseconds(challenge.expiresAt), Instant.fromEpochMilliseconds(challenge.resendAfter))
    }

    /**
     * Completes a one-time-code sign-in. The challenge must have come from issueOtp on this
     * instance, or CHALLENGE_INVALID is thrown, and the cached copy, not the caller's, is what
     * gets signed.
     */
    override suspend fun verifyOtp(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession> = coreResult {
        val pending = bootstrap[challenge.id] ?: throw CommunicationsException(CommunicationsFailure.CHALLENGE_INVALID)
        val statement = IdentityAuthority.registrationStatement(pending)
        val signature = try { nativeCrypto.signLifecycleStatement(statement) } finally { statement.fill(0) }
        // The code is copied out of OtpCode, and the copy is wiped in finally whether the verify
        // call succeeds or fails.
        val chars = code.useValue { it.copyOf() }
        val credential = try {
            json<DeviceCredential>(HttpMethod.Post, BackendRoutes.OTP_VERIFY, body(BootstrapVerification(pending.id, chars, signature)), requireToken = false)
        } finally {
            chars.fill('\u0000')
        }
        // The cached challenge is dropped only after the backend accepts the code, so a wrong code
        // can be retried against the same challenge.
        bootstrap.remove(challenge.id)
        // The new credential replaces any stored one, since every store path writes the same key.
        store(credential) { storeVerifiedOtpSession(it) }
        validate(credential.session)
    }

    override suspend fun currentVerifiedSession(): Result<VerifiedAccountSession> = coreResult {
        val credential = currentVerifiedSessionCredential() ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        // The session is read back from the backend, so what it recorded since sign-in (consent, a
        // confirmed mobile) shows at once; the stored credential keeps the refreshed session.
        val session = json<DeviceSession>(HttpMethod.Get, BackendRoutes.SESSION)
        store(DeviceCredential(credential.token, session)) { credentials.put(CREDENTIAL_KEY, it) }
        // validate runs on the refreshed session, so a session the backend now reports as expired
        // fails here.
        validate(session)
    }

    override suspend fun skipOptionalEmail(): Result<VerifiedAccountSession> = coreResult {
        // The refreshed session from this call is validated but not written back to storage.
        validate(json<DeviceSession>(HttpMethod.Post, BackendRoutes.EMAIL_SKIP))
    }

    override suspend fun confirmAndCompleteOnboarding(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String?,
    ): Result<OnboardingState> = coreResult {
        confirmAndCompleteOnboardingCall(mobileE164, termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, applicationVersion)
    }

    override suspend fun renewOnboardingConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> = coreResult {
        renewOnboardingConsentCall(termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale)
    }

    suspend fun confirmMobile(mobile: String): Result<VerifiedAccountSession> = coreResult { confirmMobileCall(mobile) }

    /** Forgets the stored credential and any pending one-time-code challenge. */
    fun clearLocalSession() {
        bootstrap.clear()
        credentials.delete(CREDENTIAL_KEY)
    }

    /**
     * Google sign-in on the desktop: [authorize] runs the browser step for the challenge's nonce and
     * hands back the authorization code grant; the backend exchanges it and checks the id token.
     */
    suspend fun signInWithDesktopOidc(authorize: suspend (nonce: String) -> DesktopOidcGrant): Result<VerifiedAccountSession> = coreResult {
        lastOidcFailureStage = "challenge"
        val challenge = json<OidcChallenge>(
            HttpMethod.Post,
            BackendRoutes.OIDC_CHALLENGE,
            body(OidcChallengeRequest(nativeCrypto.deviceId, nativeCrypto.identityPublicKey())),
            requireToken = false,
        )
        lastOidcFailureStage = "authorize"
        // The nonce handed to the browser step and the statement signed next are both derived from
        // the same challenge.
        val grant = authorize(IdentityAuthority.oidcNonce(challenge))
        lastOidcFailureStage = "sign"
        val statement = IdentityAuthority.oidcStatement(challenge)
        // The statement is wiped right after signing, even if signing throws.
        val signature = try { nativeCrypto.signLifecycleStatement(statement) } finally { statement.fill(0) }
        lastOidcFailureStage = "verify"
        val credential = json<DeviceCredential>(
            HttpMethod.Post,
            BackendRoutes.OIDC_DESKTOP,
            body(DesktopOidcVerification(challenge.id, grant.authorizationCode, grant.redirectUri, grant.codeVerifier, signature)),
            requireToken = false,
        )
        lastOidcFailureStage = "store"
        store(credential) { storeDesktopOidcSession(it) }
        // The stage is cleared only after validate returns, so a validate failure leaves it at
        // store.
        validate(credential.session).also { lastOidcFailureStage = null }
    }

    /** The stored session refreshed from the backend, or null when this installation holds none. */
    suspend fun authorizedSession(): Result<DeviceSession?> = coreResult {
        // No request is made without a stored credential; otherwise the session is fetched but,
        // unlike in currentVerifiedSession, neither stored nor validated.
        if (credential() == null) null else json<DeviceSession>(HttpMethod.Get, BackendRoutes.SESSION)
    }

    /** Enrols this installation as a development device under [label] and stores its credential. */
    suspend fun enrollDevelopment(label: String): Result<DeviceSession> = coreResult {
        // Development enrolment takes two calls: the challenge names this device, identity key and
        // label, and the proof is a signature over a statement built from that challenge.
        val challenge = json<DevelopmentChallenge>(
            HttpMethod.Post,
            BackendRoutes.DEVELOPMENT_CHALLENGE,
            body(DevelopmentEnrollment(nativeCrypto.deviceId, nativeCrypto.identityPublicKey(), label)),
            requireToken = false,
        )
        val statement = IdentityAuthority.developmentStatement(challenge)
        val signature = try { nativeCrypto.signLifecycleStatement(statement) } finally { statement.fill(0) }
        val credential = json<DeviceCredential>(HttpMethod.Post, BackendRoutes.DEVELOPMENT_ENROLL, body(DevelopmentProof(challenge.id, signature)), requireToken = false)
        store(credential) { enrollDevelopmentEncoded(it) }
        // The session is returned as the backend sent it, without validate.
        credential.session
    }

    suspend fun developmentPeers(): Result<List<DevelopmentPeer>> = coreResult { json(HttpMethod.Get, BackendRoutes.DEVELOPMENT_PEERS) }

    /**
     * Opens the relay WebSocket and runs [session] over it until it returns or fails; its own
     * failure is handed back unchanged.
     */
    suspend fun messaging(session: suspend (WebSocketEncryptedTransport) -> Unit): Result<Unit> = try {
        // Without a stored credential no socket is opened.
        val credential = credential() ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        // The scheme is swapped: http becomes ws and every other scheme, https included, becomes
        // wss. Host, port and path stay, while query and fragment are dropped.
        val relay = base.resolve(BackendRoutes.RELAY).let { URI(if (it.scheme == "http") "ws" else "wss", it.rawAuthority, it.rawPath, null, null) }
        // completed is handed to the session action and checked once the socket call returns; it
        // stays null unless that action sets it.
        val completed = Ref.ObjectRef<Any?>()
        try {
            client.webSocket(relay.toASCIIString(), AuthorizationHeaderConfigurer(credential.token), WebSocketSessionAction(completed, session, credential.session))
        } catch (error: IOException) {
            // An IOException from the socket becomes NETWORK_FAILURE; other exceptions, the
            // session's own included, reach the outer catch unchanged and are returned as
            // failures.
            networkFailure(error)
        }
        // A socket that closed before the session returned ends the session as a network failure.
        if (completed.element == null) throw CommunicationsException(CommunicationsFailure.NETWORK_FAILURE)
        Result.success(Unit)
    } catch (error: CancellationException) {
        // Cancellation escapes the Result, as it does in exchange.
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

    suspend fun setDiscoverable(enabled: Boolean): Result<Unit> = coreResult {
        // The Boolean answer is decoded but discarded; a failure status still surfaces as an
        // exception.
        json<Boolean>(HttpMethod.Put, BackendRoutes.DISCOVERY, body(ChangeDiscovery(enabled)))
        Unit
    }

    suspend fun discoverable(): Result<Boolean> = coreResult { json(HttpMethod.Get, BackendRoutes.DISCOVERY) }

    suspend fun discover(channel: OtpChannel, identifier: String): Result<UserId?> = coreResult {
        json(HttpMethod.Post, BackendRoutes.DISCOVER, body(DiscoveryQuery(channel, identifier)))
    }

    suspend fun authorizedDevices(user: UserId): Result<List<DeviceEndpoint>> = coreResult {
        // BackendRoutes.path URL-encodes the user id into the route.
        json(HttpMethod.Get, BackendRoutes.path(BackendRoutes.ACCOUNT_DEVICES, "user" to user.value))
    }

    suspend fun senderAccount(device: DeviceId): Result<UserId?> = coreResult {
        json(HttpMethod.Post, BackendRoutes.SENDER, body(SenderQuery(device)))
    }

    /** The active devices of this account, as the backend knows them. */
    suspend fun accountDevices(): Result<List<AuthorizedAccountDevice>> = coreResult {
        // Status is not read from the answer; each listed device is set to ACTIVE.
        json<List<DeviceSession>>(HttpMethod.Get, BackendRoutes.DEVICES).map {
            AuthorizedAccountDevice(deviceId = it.deviceId, userId = it.userId, identityPublicKey = it.identityPublicKey, manageDevices = it.manageDevices, status = DeviceStatus.ACTIVE)
        }
    }

    suspend fun uploadDirectBlob(id: String, peer: UserId, bytes: ByteArray): Result<Unit> = coreResult {
        // The peer id is URL-encoded into the recipient query, and whatever the server answers is
        // zeroed and discarded.
        exchange(HttpMethod.Put, BackendRoutes.path(BackendRoutes.BLOB, "id" to id) + "?recipient=" + peer.value.encodeURLParameter(), bytes, raw = true)?.fill(0)
        Unit
    }

    suspend fun downloadDirectBlob(id: String): Result<ByteArray> = coreResult {
        // exchange is called without absent, so a 404 throws rather than answering null; the
        // returned bytes are the caller's to zero.
        checkNotNull(exchange(HttpMethod.Get, BackendRoutes.path(BackendRoutes.BLOB, "id" to id), raw = true))
    }

    suspend fun uploadBackup(bytes: ByteArray): Result<Unit> = coreResult {
        exchange(HttpMethod.Put, BackendRoutes.BACKUP, bytes, raw = true)?.fill(0)
        Unit
    }

    suspend fun downloadBackup(): Result<ByteArray?> = coreResult {
        // With absent set, a 404 answers null, meaning no backup is stored; other failures still
        // throw.
        exchange(HttpMethod.Get, BackendRoutes.BACKUP, raw = true, absent = true)
    }

    suspend fun communities(): Result<List<CommunityRecord>> = coreResult { json(HttpMethod.Get, BackendRoutes.COMMUNITIES) }

    suspend fun createCommunity(request: CreateCommunity): Result<CommunityRecord> = coreResult {
        json(HttpMethod.Post, BackendRoutes.COMMUNITIES, body(request))
    }

    suspend fun inviteToCommunity(id: String, user: UserId): Result<CommunityRecord> = coreResult {
        json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_INVITE, "id" to id), body(CommunityInvite(user)))
    }

    suspend fun acceptCommunity(id: String): Result<CommunityRecord> = coreResult {
        json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_ACCEPT, "id" to id))
    }

    suspend fun leaveCommunity(id: String): Result<Unit> = coreResult {
        json<Boolean>(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_LEAVE, "id" to id))
        Unit
    }

    suspend fun addCommunitySubgroup(id: String, request: AddCommunitySubgroup): Result<CommunityRecord> = coreResult {
        json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_SUBGROUPS, "id" to id), body(request))
    }

    suspend fun requestCommunitySubgroup(id: String, group: String): Result<CommunityRecord> = coreResult {
        // The group id goes out as a bare JSON string, because body encodes the String itself.
        json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_REQUESTS, "id" to id), body(group))
    }

    suspend fun resolveCommunityRequest(id: String, request: CommunityJoinRequest): Result<CommunityRecord> = coreResult {
        json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.COMMUNITY_RESOLVE, "id" to id), body(request))
    }

    suspend fun createCall(video: Boolean, invited: Set<UserId>): Result<GroupCallRoom> = coreResult {
        json(HttpMethod.Post, BackendRoutes.CALLS, body(CreateGroupCall(video, invited)))
    }

    suspend fun callState(id: String): Result<GroupCallRoom> = coreResult { json(HttpMethod.Get, BackendRoutes.path(BackendRoutes.CALL, "id" to id)) }

    suspend fun joinCall(id: String): Result<GroupCallRoom> = coreResult { json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.CALL_JOIN, "id" to id)) }

    suspend fun leaveCall(id: String): Result<GroupCallRoom> = coreResult { json(HttpMethod.Post, BackendRoutes.path(BackendRoutes.CALL_LEAVE, "id" to id)) }

    suspend fun callIceServers(id: String): Result<List<IceServer>> = coreResult {
        // The TURN lease becomes a one-element list, and any IceServer in it has passed the checks
        // in its init block.
        listOf(json<TurnLease>(HttpMethod.Get, BackendRoutes.path(BackendRoutes.CALL_TURN, "id" to id)).iceServer())
    }

    suspend fun submitMedia(id: String, ciphertext: ByteArray): Result<Unit> = coreResult {
        // Any answer body is zeroed and dropped, so only the status matters.
        exchange(HttpMethod.Post, BackendRoutes.path(BackendRoutes.CALL_MEDIA, "id" to id), ciphertext, raw = true)?.fill(0)
        Unit
    }

    suspend fun transcribe(id: String, stream: String, sequence: Int, languageHint: String, pcm: ByteArray): Result<List<CallTranscriptSegment>> = coreResult {
        // Stream and language are URL-encoded and sequence is written in decimal, e.g. stream "a
        // b", sequence 3 and language "en" give ?stream=a%20b&sequence=3&language=en.
        val path = BackendRoutes.path(BackendRoutes.CALL_TRANSCRIBE, "id" to id) +
            "?stream=${stream.encodeURLParameter()}&sequence=$sequence&language=${languageHint.encodeURLParameter()}"
        val bytes = checkNotNull(exchange(HttpMethod.Post, path, pcm, raw = true))
        try {
            // Unlike json, a decode error here propagates as the decoder's own exception.
            serviceJson.decodeFromString<CallTranscriptSegments>(bytes.decodeToString()).segments
        } finally {
            bytes.fill(0)
        }
    }

    override suspend fun modelQuota(): Result<ModelQuota> = modelResult { json(HttpMethod.Get, BackendRoutes.MODEL_QUOTA, model = true) }

    override suspend fun invokeModel(request: ModelInvocation): Result<ModelReply> = modelResult {
        json(HttpMethod.Post, BackendRoutes.MODEL_INVOKE, body(request), model = true)
    }

    // Model failures keep their kind; anything else is reported as the service being unavailable.
    private suspend fun <T> modelResult(block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: ModelException) {
        Result.failure(error)
    } catch (error: CommunicationsException) {
        // With model set, exchange throws ModelException for error statuses, so a
        // CommunicationsException here comes from a missing token or the network. Only the missing
        // token keeps its meaning.
        Result.failure(if (error.reason == CommunicationsFailure.AUTHENTICATION_FAILED) ModelException(ModelFailure.AUTHENTICATION_FAILED) else ModelException(ModelFailure.UNAVAILABLE))
    } catch (_: Exception) {
        // Other exceptions, such as an over-long or undecodable answer, become UNAVAILABLE.
        Result.failure(ModelException(ModelFailure.UNAVAILABLE))
    }

    override suspend fun listGroups(): Result<List<GroupSnapshot>> = coreResult { json(HttpMethod.Get, BackendRoutes.GROUPS) }

    override suspend fun getGroup(id: String): Result<GroupSnapshot> = coreResult { json(HttpMethod.Get, BackendRoutes.path(BackendRoutes.GROUP, "id" to id)) }

    override suspend fun groupHistory(id: String, after: Long): Result<List<GroupSnapshot>> = coreResult {
        json(HttpMethod.Get, BackendRoutes.path(BackendRoutes.GROUP_HISTORY, "id" to id) + "?after=$after")
    }

    override suspend fun commitGroup(snapshot: GroupSnapshot): Result<GroupSnapshot> = coreResult {
        // The path uses the snapshot's own id, so the group written is the one the snapshot names.
        json(HttpMethod.Put, BackendRoutes.path(BackendRoutes.GROUP, "id" to snapshot.id), body(snapshot))
    }

    override suspend fun uploadGroupBlob(group: String, id: String, bytes: ByteArray): Result<Unit> = coreResult {
        // group fills {id} and id fills {blob}.
        exchange(HttpMethod.Put, BackendRoutes.path(BackendRoutes.GROUP_BLOB, "id" to group, "blob" to id), bytes, raw = true)?.fill(0)
        Unit
    }

    override suspend fun downloadGroupBlob(group: String, id: String): Result<ByteArray> = coreResult {
        checkNotNull(exchange(HttpMethod.Get, BackendRoutes.path(BackendRoutes.GROUP_BLOB, "id" to group, "blob" to id), raw = true))
    }

    override suspend fun submitGroup(group: String, revision: Long, wire: ByteArray): Result<Boolean> = coreResult {
        // Because raw is set, this Boolean answer gets the 16 MiB success cap rather than the JSON
        // one.
        val bytes = checkNotNull(exchange(HttpMethod.Post, BackendRoutes.path(BackendRoutes.GROUP_SUBMIT, "id" to group) + "?revision=$revision", wire, raw = true))
        try {
            serviceJson.decodeFromString<Boolean>(bytes.decodeToString())
        } finally {
            bytes.fill(0)
        }
    }

    internal companion object {
        /**
         * This is the only storage key for the device credential. storeDesktopOidcSession,
         * storeOidcSession and storeVerifiedOtpSession write the same string literally, so every
         * sign-in overwrites the last.
         */
        const val CREDENTIAL_KEY = "authenticated-device-session-v1"
        // JSON answers are capped at 128 KiB; raw answers (files, backups) at 16 MiB.
        const val JSON_LIMIT = 131_072
        /**
         * 16 × 1024 × 1024 = 16 777 216 bytes.
         */
        const val RAW_LIMIT = 16 * 1024 * 1024
    }
}
