/*
 * Runs the server side of device identity. It admits devices by a one-time code, by OIDC sign-in,
 * or in development mode by a signed nonce, and it issues hour-long bearer tokens. It also answers
 * token-gated queries about sessions, contacts, consent, device lists, revocation and contact
 * discovery. All state is read or changed through store.read or store.transaction, and resolve is
 * the one gate that turns a bearer token into a DeviceSession for every token-taking method. Each
 * enrollment runs in a fixed order: a challenge is stored, the client signs a statement built from
 * it with its 33-byte identity key, and verification claims the challenge, checks the signature
 * and the second factor, then issues a credential. Most public methods return a Result carrying a
 * CommunicationsException, and they rethrow cancellation.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.AccountContactVerification
import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DesktopOidcVerification
import com.daldato.shared.domain.DevelopmentChallenge
import com.daldato.shared.domain.DevelopmentEnrollment
import com.daldato.shared.domain.DevelopmentPeer
import com.daldato.shared.domain.DevelopmentProof
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.MobileConfirmation
import com.daldato.shared.domain.OidcChallenge
import com.daldato.shared.domain.OidcChallengeRequest
import com.daldato.shared.domain.OidcVerification
import com.daldato.shared.domain.OnboardingConfirmationRequest
import com.daldato.shared.domain.OnboardingReconsentRequest
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.UserId

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Per-device cap on discovery lookups within one rolling rate window of an hour, enforced in
 * discover through exhausted.
 */
internal const val DISCOVERY_PER_DEVICE_HOUR = 30

/**
 * Per-account cap on discovery lookups per hour, counted across all of the account's devices
 * because the key uses the user id.
 */
internal const val DISCOVERY_PER_ACCOUNT_HOUR = 60

/**
 * Per-account cap on discovery lookups that found no discoverable user, which is tighter than the
 * overall account cap.
 */
internal const val DISCOVERY_MISSES_PER_ACCOUNT_HOUR = 10

/**
 * Maps a block's outcome to a Result. Cancellation must be caught first and rethrown:
 * java.util.concurrent.CancellationException is itself an Exception, so the final catch would
 * otherwise swallow it as STORAGE_FAILURE. A CommunicationsException passes through unchanged. A
 * require failure, or any other IllegalArgumentException such as a malformed UUID, becomes
 * INVALID_INPUT. Everything else, including IllegalStateException from error() and
 * ArithmeticException from addExact, becomes STORAGE_FAILURE.
 */
internal inline fun <T> coreResultSync(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (error: CancellationException) {
    throw error
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * Suspending twin of coreResultSync with the same catch order and the same mapping. The public
 * methods below repeat this mapping inline.
 */
internal suspend inline fun <T> coreResult(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (error: CancellationException) {
    throw error
} catch (error: CommunicationsException) {
    Result.failure(error)
} catch (_: IllegalArgumentException) {
    Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
} catch (_: Exception) {
    Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
}

/**
 * When developmentOnly is true, only the development enrollment and peer methods work, and the OTP
 * and OIDC flows fail NOT_AUTHORIZED. When it is false the reverse holds. A null provider or oidc
 * makes the matching flow fail IDENTITY_UNAVAILABLE. now is the single clock for every expiry,
 * rate window, registration time and consent time, so tests can inject it.
 */
class IdentityAuthority(
    private val store: IdentityAuthorityStore,
    private val provider: OtpDeliveryProvider?,
    val developmentOnly: Boolean = false,
    private val oidc: OidcTokenVerifier? = null,
    private val legal: AlphaLegalRequirement = AlphaLegalRequirement(),
    private val audit: (String) -> Unit = {},
    internal val now: () -> Long = { System.currentTimeMillis() },
) {
    // Returns Nothing, so it can sit on the right of an elvis operator or end a branch while still
    // typing the expression.
    internal fun fail(reason: CommunicationsFailure): Nothing =
        throw CommunicationsException(reason)

    private fun canonical(channel: OtpChannel, value: String): String {
        require(value.length in 3..254 && value.none { it.isWhitespace() || it.isISOControl() })
        return when (channel) {
            OtpChannel.MOBILE -> value.also { require(Regex("\\+[1-9][0-9]{6,14}").matches(it)) }
            OtpChannel.EMAIL ->
                value
                    .also { require(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) }
                    .split("@").let { it[0] + "@" + it[1].lowercase() }
        }
    }

    // Derives the stored lookup key for a contact: a MAC keyed by the state's pepper over the
    // channel name, a NUL separator and the canonical value, Base64-encoded. Putting the channel
    // name in the input keeps keys for the two channels apart. The input bytes are zeroed
    // afterwards, and a value that fails canonical throws IllegalArgumentException.
    internal fun lookup(
        s: AuthorityState,
        channel: OtpChannel,
        value: String,
    ): String {
        val bytes = "${channel.name}\u0000${canonical(channel, value)}".toByteArray()
        try {
            return Base64.getEncoder()
                .encodeToString(ContentProtection.mac(s.pepper, bytes))
        } finally {
            bytes.fill(0)
        }
    }

    // Only the Base64 of the token's hash is stored as the key of s.tokens, so resolve finds a
    // record by hashing the presented token again.
    private fun tokenHash(token: String): String =
        Base64.getEncoder().encodeToString(ContentProtection.hash(token.toByteArray()))

    // First development step. It checks that the installation id is the canonical lowercase UUID
    // form by round-tripping it through UUID, that the key is 33 bytes, and that the label is 1 to
    // 50 characters with no control characters. It then stores a 32-byte nonce challenge that
    // expires five minutes (300 000 ms) from now.
    fun developmentChallenge(enrollment: DevelopmentEnrollment): Result<DevelopmentChallenge> =
        try {
            if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            require(UUID.fromString(enrollment.installation.value).toString() == enrollment.installation.value)
            require(enrollment.identityPublicKey.size == 33)
            require(
                enrollment.label.length in 1..50 && enrollment.label.none { it.isISOControl() },
            )
            Result.success(
                store.transaction { s ->
                val challenge = DevelopmentChallenge(
                    UUID.randomUUID().toString(),
                    ContentProtection.random(32),
                    Math.addExact(now(), 5 * 60 * 1_000L),
                )
                // The enrollment is stored with its own copy of the key, so later changes to the
                // caller's array cannot alter what enrollDevelopment verifies against.
                s.developmentChallenges[challenge.id] = DevelopmentPending(
                    challenge = challenge,
                    enrollment = DevelopmentEnrollment(enrollment.installation, enrollment.identityPublicKey.copyOf(), enrollment.label),
                )
                // The caller gets a copy of the nonce, so writing into the returned challenge
                // cannot change the stored one.
                DevelopmentChallenge(challenge.id, challenge.nonce.copyOf(), challenge.expiresAt)
            },
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Completes development enrollment by checking the installation's signature over
    // developmentStatement for the stored challenge, then creating or reusing the device and
    // issuing a token.
    fun enrollDevelopment(proof: DevelopmentProof): Result<DeviceCredential> =
        try {
            if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            // The challenge is removed before its expiry or signature is checked. Each challenge
            // is therefore single-use: a failed or late attempt also consumes it, and the client
            // must request a new one.
            val pending = store.transaction { it.developmentChallenges.remove(proof.challengeId) }
                ?: fail(CommunicationsFailure.CHALLENGE_INVALID)
            // Expiry is inclusive: a challenge whose expiresAt equals now is already rejected.
            if (pending.challenge.expiresAt <= now()) fail(CommunicationsFailure.CHALLENGE_EXPIRED)
            // The statement bytes are rebuilt here from the stored challenge, never taken from the
            // client, and are zeroed once verification returns.
            val statement = developmentStatement(pending.challenge)
            val valid =
                try {
                    LibSignalMessagingProvider.verifyLifecycleStatement(
                        pending.enrollment.identityPublicKey,
                        statement,
                        proof.signature,
                    )
                } finally {
                    statement.fill(0)
                }
            if (!valid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
            Result.success(
                store.transaction { s ->
                val existing = s.devices[pending.enrollment.installation.value]
                // A new installation gets a new development account.
                val user = existing?.user ?: UserId(UUID.randomUUID().toString())
                // An installation already on record can only be re-enrolled with the same key.
                // Anything else fails without touching the stored device.
                if (existing != null &&
                    existing.key.contentEquals(pending.enrollment.identityPublicKey) != true
                ) {
                    fail(CommunicationsFailure.AUTHENTICATION_FAILED)
                }
                // A new device may manage the account's other devices only if no stored device
                // already belongs to this user. A re-enrolled device keeps its stored record,
                // including its original label and manage flag.
                val device = existing ?: AuthorityDevice(
                    user,
                    pending.enrollment.installation,
                    pending.enrollment.identityPublicKey.copyOf(),
                    s.devices.values.none { it.user == user },
                    registeredAt = now(),
                    development = true,
                    label = pending.enrollment.label,
                )
                s.devices[device.device.value] = device
                val raw = ContentProtection.random(32)
                // 32 random bytes encode to 43 URL-safe characters without padding, which is
                // exactly the form resolve accepts. The raw bytes are zeroed once encoded.
                val token = try { Base64.getUrlEncoder().withoutPadding().encodeToString(raw) } finally { raw.fill(0) }
                // A session token is valid for one hour (3 600 000 ms) from issue. No one-time code
                // was verified, so its verification time stays zero.
                val record = AuthorityToken(tokenHash(token), device.device, 0L, Math.addExact(now(), 60 * 60 * 1_000L))
                s.tokens[record.digest] = record
                // Returns the plain token once. Only its hash stays in s.tokens.
                DeviceCredential(token, session(s, device, record))
            },
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Lists every other account's non-revoked development device for the caller, together with one
    // conversation id per pair of accounts. The mode check runs inside the transaction, before
    // resolve.
    fun developmentPeers(token: String): Result<List<DevelopmentPeer>> =
        try {
            Result.success(
                store.transaction { s ->
                if (!developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
                val own = resolve(s, token)
                s.devices.values
                    .filter { it.development && !it.revoked && it.user != own.userId }
                    .map { peer ->
                        val pair = listOf(own.userId.value, peer.user.value).sorted().joinToString(":")
                        // The conversation id is created on the first listing for a pair and
                        // reused afterwards, which is why this read runs as a transaction.
                        val conversation = s.developmentConversations.getOrPut(pair) {
                            ConversationId(UUID.randomUUID().toString())
                        }
                        DevelopmentPeer(
                            peer.user,
                            peer.device,
                            peer.key.copyOf(),
                            peer.label,
                            peer.registeredAt ?: error("Required value was null."),
                            conversation,
                        )
                    }
            },
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Starts OTP bootstrap: it validates the request, admits it against stored limits, has the
    // delivery provider send a code, then stores a challenge for verify. A token is optional. When
    // present, the signed-in device must match both the requested installation and key, so an
    // account can add a contact for its own device only.
    suspend fun request(
        request: BootstrapOtpRequest,
        token: String? = null,
    ): Result<BootstrapChallenge> {
        try {
            if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            val delivery = provider
            require(UUID.fromString(request.installation.value).toString() == request.installation.value)
            require(request.identityPublicKey.size == 33)
            val destination = canonical(request.channel, request.destination)
            // An invalid token makes getOrThrow throw its CommunicationsException, which ends the
            // request with that failure.
            val owner = token?.let { authenticate(it).getOrThrow() }
            if (owner != null &&
                (owner.deviceId != request.installation || !MessageDigest.isEqual(owner.identityPublicKey, request.identityPublicKey))
            ) {
                fail(CommunicationsFailure.AUTHENTICATION_FAILED)
            }

            // Expired state is pruned and the request is admitted against its rate window and
            // resend cooldown; the returned lookup key is used on the stored challenge and as the
            // pending contact.
            val baseline = store.transaction(RequestAdmission(this, request, destination))

            // The provider check sits inside this try, so a missing provider also runs the owner's
            // failure step before the error is rethrown.
            val issued = try {
                if (delivery == null) fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
                delivery.issue(request.channel, destination)
            } catch (error: Exception) {
                // Delivery failed: an owner's contact still waiting for this destination is marked
                // failed.
                if (owner != null && error !is CancellationException) {
                    store.transaction(IssuedChallengeFailure(owner, request, baseline))
                }
                throw error
            }
            // The provider's answer is checked: the id must be 1 to 256 characters, expiry must be
            // in the future, and the resend time must lie between now and expiry. A failure here
            // happens after delivery and outside the inner try, so it does not run
            // IssuedChallengeFailure.
            require(issued.id.length in 1..256)
            require(issued.expiresAt > now())
            require(now() <= issued.resendAfter && issued.resendAfter <= issued.expiresAt)
            // The stored expiry is the provider's or five minutes from now, whichever is sooner. A
            // provider expiry 10 minutes away becomes 5; one 2 minutes away stays 2.
            val challenge = BootstrapChallenge(
                UUID.randomUUID().toString(),
                request.channel,
                ContentProtection.random(32),
                issued.expiresAt.coerceAtMost(Math.addExact(now(), 5 * 60 * 1_000L)),
                issued.resendAfter,
            )
            // Checked again because capping can pull expiry below the resend time. With a
            // resendAfter 6 minutes away and a capped expiry 5 minutes away, this fails
            // INVALID_INPUT and nothing is recorded.
            require(challenge.resendAfter <= challenge.expiresAt)
            // Only after all checks pass is the challenge stored with its provider id, the
            // admission baseline and the optional owner.
            store.transaction(ChallengeRecordUpdate(challenge, baseline, request, issued, owner))
            return Result.success(challenge)
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            return Result.failure(error)
        } catch (error: IllegalArgumentException) {
            return Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            return Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Finishes OTP bootstrap in three checks: a signature by the stored key over
    // registrationStatement for the claimed challenge, the code as judged by the delivery
    // provider, and then VerifyIdentityStep, which produces the credential.
    suspend fun verify(request: BootstrapVerification): Result<DeviceCredential> {
        return try {
            val delivery = provider ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            // The challenge is claimed for this attempt, which is counted; a failed attempt
            // releases it again for the next try.
            val pending = store.transaction(VerifyPendingChallengeStep(request, this))
            try {
                // pending.public is the stored challenge, so the client proves possession of the
                // key over exactly the id and nonce it was given.
                val statement = registrationStatement(pending.public)
                val valid =
                    try {
                        LibSignalMessagingProvider.verifyLifecycleStatement(
                            pending.key,
                            statement,
                            request.signature,
                        )
                    } finally {
                        statement.fill(0)
                    }
                if (!valid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
                // The code is wrapped for the provider call and cleared in the finally, whether or
                // not the provider accepts it.
                val code = OtpCode(request.code)
                val verified = try {
                    delivery.verify(pending.provider, code)
                } finally {
                    code.clear()
                }
                Result.success(store.transaction(VerifyIdentityStep(request, this, verified)))
            } catch (error: Exception) {
                // This catch takes every Exception, cancellation included, so any failure after
                // the claim records the failed attempt before the error propagates.
                store.transaction(VerifyFailureStep(request, this))
                throw error
            } finally {
                // The key copy is zeroed whatever the outcome.
                pending.key.fill(0)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        } finally {
            // Runs on every path, so the caller's code characters are overwritten with NUL even on
            // success.
            request.code.fill('\u0000')
        }
    }

    // Called from the verification steps while a transaction holds the state. An installation
    // already on record must belong to the same user and carry the same key, otherwise it fails
    // AUTHENTICATION_FAILED. That mismatch is checked before revocation, so a revoked device
    // presented with a wrong key reports AUTHENTICATION_FAILED rather than DEVICE_REVOKED.
    internal fun issueCredential(
        s: AuthorityState,
        user: UserId,
        installation: DeviceId,
        key: ByteArray,
    ): DeviceCredential {
        val existing = s.devices[installation.value]
        if (existing != null && (existing.user != user || !MessageDigest.isEqual(existing.key, key))) {
            fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        if (existing?.revoked == true) fail(CommunicationsFailure.DEVICE_REVOKED)
        // The first device of an account may manage the others.
        val device = existing ?: AuthorityDevice(
            user,
            installation,
            key.copyOf(),
            s.devices.values.none { it.user == user },
            registeredAt = now(),
        )
        s.devices[device.device.value] = device
        val raw = ContentProtection.random(32)
        val token = try { Base64.getUrlEncoder().withoutPadding().encodeToString(raw) } finally { raw.fill(0) }
        // Unlike the development path, the verification time is now, and the token lasts one hour.
        val record = AuthorityToken(tokenHash(token), device.device, now(), Math.addExact(now(), 60 * 60 * 1_000L))
        s.tokens[record.digest] = record
        return DeviceCredential(token, session(s, device, record))
    }

    // Lookup key for an external identity: a pepper-keyed MAC over a fixed OIDC prefix, the
    // provider and the subject, separated by NULs. It mirrors lookup, but the prefix replaces the
    // channel name.
    internal fun providerLookup(s: AuthorityState, identity: OidcIdentity): String {
        val bytes = "OIDC\u0000${identity.provider}\u0000${identity.subject}".toByteArray()
        try {
            return Base64.getEncoder().encodeToString(ContentProtection.mac(s.pepper, bytes))
        } finally {
            bytes.fill(0)
        }
    }

    // Creates the challenge an OIDC sign-in must sign and bind into its nonce. It prunes expired
    // challenges and stale rate windows, then enforces two limits: 1 000 outstanding challenges in
    // total and 10 per installation per hour.
    fun oidcChallenge(request: OidcChallengeRequest): Result<OidcChallenge> {
        return try {
            if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            if (oidc == null) fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            require(UUID.fromString(request.installation.value).toString() == request.installation.value)
            require(request.identityPublicKey.size == 33)
            Result.success(
                store.transaction { s ->
                s.oidcChallenges.entries.removeAll { it.value.public.expiresAt <= now() }
                // This pruning removes every rate window older than an hour, including the
                // discovery and OTP windows, not only the oidc ones.
                s.rates.entries.removeAll { it.value.startedAt + 60 * 60 * 1_000L <= now() }
                if (s.oidcChallenges.size >= 1_000) fail(CommunicationsFailure.RATE_LIMITED)
                val limit = s.rates.getOrPut("oidc:${request.installation.value}") { RateWindow(now(), 0) }
                // The count is checked before it is incremented, so the eleventh challenge for an
                // installation within the window fails RATE_LIMITED.
                if (limit.count >= 10) fail(CommunicationsFailure.RATE_LIMITED)
                limit.count += 1
                // Earlier challenges for the same installation are dropped, so at most one stays
                // open per installation and only the newest one can be claimed.
                s.oidcChallenges.entries.removeAll { it.value.installation == request.installation }
                val challenge = OidcChallenge(
                    UUID.randomUUID().toString(),
                    ContentProtection.random(32),
                    Math.addExact(now(), 5 * 60 * 1_000L),
                )
                s.oidcChallenges[challenge.id] = AuthorityOidcChallenge(
                    challenge,
                    request.installation,
                    request.identityPublicKey.copyOf(),
                )
                challenge
            },
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Uses the shared OIDC grant path. VerifyOidcStep supplies the ID token from the request once
    // the challenge and signature have been checked.
    suspend fun verifyOidc(request: OidcVerification): Result<DeviceCredential> =
        verifyOidcGrant(request.challengeId, request.signature, VerifyOidcStep(request))

    // Desktop variant: the ID token comes from exchanging an authorization code through exchanger.
    // Its inputs are checked inside the token callback, so a bad verifier or redirect fails only
    // after the challenge is claimed, releases it again and is reported as INVALID_INPUT.
    suspend fun verifyDesktopOidc(
        request: DesktopOidcVerification,
        exchanger: DesktopOidcCodeExchanger?,
    ): Result<DeviceCredential> =
        verifyOidcGrant(request.challengeId, request.signature) { challenge ->
            require(
                Regex("[A-Za-z0-9._~-]{43,128}").matches(request.codeVerifier),
            )
            // Only a loopback redirect on ports 49152 to 65535 is accepted.
            val port = Regex("http://127\\.0\\.0\\.1:([0-9]{5})/oidc/callback").matchEntire(request.redirectUri)
                ?.groupValues?.get(1)?.toInt()
            // The regex requires exactly five port digits. Port 50000 passes, while 12345 matches
            // the pattern but falls outside the range.
            require(port != null && port in 49152..65535)
            VerifyDesktopOidcStep(exchanger, this, request)(challenge)
        }

    // Common OIDC path. It claims the challenge, checks the device signature over oidcStatement,
    // obtains an ID token, verifies it against a nonce derived from the same challenge, and grants
    // through VerifyOidcGrantStep. The derived nonce ties the ID token to this challenge and so to
    // the key that signed it.
    private suspend fun verifyOidcGrant(
        challengeId: String,
        signature: ByteArray,
        obtainIdToken: suspend (OidcChallenge) -> String,
    ): Result<DeviceCredential> {
        return try {
            if (developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
            val verifier = oidc ?: fail(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            // The claim counts the attempt and makes the challenge usable by one verification at
            // a time.
            val pending = store.transaction(ChallengeClaim(challengeId, this))
            try {
                val statement = oidcStatement(pending.public)
                val valid = try {
                    LibSignalMessagingProvider.verifyLifecycleStatement(pending.key, statement, signature)
                } finally {
                    statement.fill(0)
                }
                if (!valid) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
                // The token is obtained only after the signature check, so the exchange for the
                // desktop flow never runs for an unsigned request.
                val idToken = obtainIdToken(pending.public)
                val identity = verifier.verify(idToken, oidcNonce(pending.public))
                Result.success(store.transaction(VerifyOidcGrantStep(challengeId, this, identity)))
            } catch (error: Exception) {
                // A failed attempt releases the challenge for another try.
                store.transaction(ReleaseOidcChallengeStep(challengeId))
                throw error
            } finally {
                // The claimed key copy is zeroed on every outcome.
                pending.key.fill(0)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Builds the per-account contact status shown in sessions. Mobile reads VERIFIED when a
    // verified number is stored, USER_CONFIRMED when only a confirmed one is, and REQUIRED
    // otherwise. Email and provider read VERIFIED or NOT_PROVIDED. With no contact record, every
    // field takes the default of AccountContactVerification.
    private fun contactState(s: AuthorityState, user: UserId): AccountContactVerification {
        // A pending value whose latest challenge has run out shows as expired.
        fun state(
            channel: OtpChannel,
            pending: String?,
            fallback: ContactVerificationStatus?,
        ): ContactVerificationStatus? {
            // With nothing pending, the status is null.
            pending ?: return null
            // Only the last matching challenge in the iteration order of s.challenges counts. When
            // none matches, the stored state is used, or PENDING if that is null.
            val challenge = s.challenges.values.lastOrNull {
                it.user == user && it.public.channel == channel && it.lookup == pending
            }
            return if (challenge != null && challenge.public.expiresAt <= now()) {
                ContactVerificationStatus.EXPIRED
            } else {
                fallback ?: ContactVerificationStatus.PENDING
            }
        }

        val contact = s.contacts[user.value] ?: return AccountContactVerification()
        return AccountContactVerification(
            if (contact.mobile != null) ContactVerificationStatus.VERIFIED
            else if (contact.confirmedMobile != null) ContactVerificationStatus.USER_CONFIRMED
            else ContactVerificationStatus.REQUIRED,
            if (contact.email == null) ContactVerificationStatus.NOT_PROVIDED else ContactVerificationStatus.VERIFIED,
            state(OtpChannel.MOBILE, contact.pendingMobile, contact.mobileState),
            state(OtpChannel.EMAIL, contact.pendingEmail, contact.emailState),
            if (contact.provider == null) ContactVerificationStatus.NOT_PROVIDED else ContactVerificationStatus.VERIFIED,
        )
    }

    // Assembles a DeviceSession from the device, its token record, the account's contacts and its
    // consent. The key is copied so callers cannot change the stored key.
    private fun session(
        s: AuthorityState,
        device: AuthorityDevice,
        token: AuthorityToken,
    ): DeviceSession {
        val contact = s.contacts[device.user.value]
        return DeviceSession(
            device.user,
            device.device,
            device.key.copyOf(),
            token.verifiedAt,
            token.expiresAt,
            device.manage,
            contactState(s, device.user),
            contact?.mobile,
            device.registeredAt,
            device.development,
            contact?.verifiedEmail,
            contact?.emailSource,
            s.consents[device.user.value],
        )
    }

    // Turns a bearer token into a session or throws. It rejects a token that is not 43 URL-safe
    // characters, has no stored hash, has no device, belongs to a revoked device, comes from the
    // other mode, or is expired. Revocation is checked before expiry. Outside development mode,
    // the account must also pass accountVerified.
    internal fun resolve(s: AuthorityState, token: String): DeviceSession {
        if (!Regex("[A-Za-z0-9_-]{43}").matches(token)) {
            fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        val record = s.tokens[tokenHash(token)] ?: fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        val device = s.devices[record.device.value] ?: fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        if (device.revoked) fail(CommunicationsFailure.DEVICE_REVOKED)
        // This keeps development tokens out of a production authority and production tokens out of
        // a development one.
        if (device.development != developmentOnly) fail(CommunicationsFailure.NOT_AUTHORIZED)
        if (record.expiresAt <= now()) fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        return session(
            s,
            device,
            record,
        ).also {
            if (!developmentOnly && !it.contacts.accountVerified) {
                fail(CommunicationsFailure.AUTHENTICATION_FAILED)
            }
        }
    }

    // Drops an unfinished optional email: it clears the pending value and its state, and removes
    // the matching challenges. An account with no contact record reaches error() and is reported
    // as STORAGE_FAILURE.
    fun skipOptionalEmail(token: String): Result<DeviceSession> {
        return try {
            Result.success(store.transaction { s ->
                val actor = resolve(s, token)
                val contact = s.contacts[actor.userId.value] ?: error("Required value was null.")
                contact.pendingEmail = null
                contact.emailState = null
                s.challenges.entries.removeAll(OptionalEmailChallengeMatcher(actor))
                // Resolving again returns a session that reflects the cleared email state.
                resolve(s, token)
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    fun authenticate(token: String): Result<DeviceSession> {
        return try {
            // Read-only check: it changes nothing and uses only the validation in resolve.
            Result.success(store.read { resolve(it, token) })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Blocks accounts that signed in by provider or email code until onboarding is complete. Such
    // an account needs a user-confirmed or verified mobile, a sign-in source that
    // SignInSource.verified accepts, and consent to the current legal texts; otherwise the call
    // fails CONSENT_REQUIRED. An account with neither sign-in route passes.
    fun requireAlphaOnboarded(token: String): Result<Unit> =
        try {
            store.read { s ->
                val actor = resolve(s, token)
                val shipping = actor.contacts.provider == ContactVerificationStatus.VERIFIED ||
                    actor.emailSource == "EMAIL_OTP"
                if (shipping &&
                    (
                        actor.contacts.mobile !in
                            setOf(
                                ContactVerificationStatus.USER_CONFIRMED,
                                ContactVerificationStatus.VERIFIED,
                            ) ||
                            !SignInSource.verified(
                                actor.contacts,
                                actor.emailSource,
                            ) || !currentConsent(actor.consent)
                    )
                ) {
                    fail(CommunicationsFailure.CONSENT_REQUIRED)
                }
            }
            Result.success(Unit)
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Returns a plain Boolean without Result wrapping, so storage exceptions reach the caller.
    // Outside development, the device's account needs a verified mobile and either a verified
    // email or a provider identity. In development, any known non-revoked device qualifies.
    fun recipientAllowed(device: DeviceId): Boolean = store.read {
        val record = it.devices[device.value] ?: return@read false
        if (record.revoked) return@read false
        if (!developmentOnly) {
            val owner = it.contacts[record.user.value] ?: return@read false
            owner.mobile != null && (owner.email != null || owner.provider != null)
        } else {
            true
        }
    }

    // A device never counts as sharing an account with itself, and that case returns false without
    // reading the store.
    fun sameAccount(sender: DeviceId, recipient: DeviceId): Boolean =
        sender != recipient && store.read(SameAccountCheck(sender, recipient, this))

    // The caller only has to hold a valid token. It gets the non-revoked devices of any user it
    // names, and an unknown user yields an empty list.
    fun recipientDevices(token: String, user: UserId): Result<List<DeviceEndpoint>> =
        try {
            Result.success(store.read { s ->
                resolve(s, token)
                s.devices.values
                    .filter { it.user == user && !it.revoked }
                    .map { DeviceEndpoint(it.device, it.key.copyOf()) }
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Lists the caller's own non-revoked devices. Account-level fields such as expiry, contacts
    // and consent come from the caller's session, and the email fields are left null.
    fun devices(token: String): Result<List<DeviceSession>> =
        try {
            Result.success(store.read { s ->
                val actor = resolve(s, token)
                s.devices.values
                    .filter { it.user == actor.userId && !it.revoked }
                    .map {
                        DeviceSession(
                            actor.userId,
                            it.device,
                            it.key.copyOf(),
                            actor.otpVerifiedAt,
                            actor.expiresAt,
                            it.manage,
                            actor.contacts,
                            actor.verifiedMobileLookup,
                            it.registeredAt,
                            it.development,
                            null,
                            null,
                            actor.consent,
                        )
                    }
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // A device can always revoke itself, but revoking another device needs the manage right. Both
    // cases require confirmed to be true. A target that does not exist fails the same way as one
    // owned by another account.
    fun revoke(token: String, target: DeviceId, confirmed: Boolean): Result<Unit> =
        try {
            store.transaction { s ->
                val actor = resolve(s, token)
                if (!confirmed || (!actor.manageDevices && actor.deviceId != target)) {
                    fail(CommunicationsFailure.NOT_AUTHORIZED)
                }
                val record = s.devices[target.value] ?: fail(CommunicationsFailure.NOT_AUTHORIZED)
                if (record.user != actor.userId) fail(CommunicationsFailure.NOT_AUTHORIZED)
                // The record is kept and marked revoked rather than deleted, so later resolve and
                // issueCredential calls see the revocation.
                s.devices[target.value] = record.copy(revoked = true)
                s.tokens.entries.removeAll(DeviceTokenMatcher(target))
                // The revoked device is also removed from every call room's member list.
                s.calls.replaceAll { _, room ->
                    room.copy(members = room.members.filterNot { it.deviceId == target })
                }
            }
            Result.success(Unit)
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Records a user-confirmed mobile for an account with no verified one. The number is refused
    // if any other account holds it as verified or confirmed. The same account may confirm it
    // again, which just rewrites the field.
    fun confirmMobile(token: String, confirmation: MobileConfirmation): Result<DeviceSession> =
        try {
            Result.success(store.transaction { s ->
                val actor = resolve(s, token)
                val contact = s.contacts.getOrPut(actor.userId.value) {
                    AuthorityContacts()
                }
                if (contact.mobile != null) fail(CommunicationsFailure.NOT_AUTHORIZED)
                val mobile = lookup(s, OtpChannel.MOBILE, confirmation.mobile)
                if (mobileHolders(s, mobile).any { it != actor.userId.value }) {
                    fail(CommunicationsFailure.MOBILE_IN_USE)
                }
                contact.confirmedMobile = mobile
                resolve(s, token)
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Completes onboarding in one transaction. The checks run in order: sign-in eligibility, exact
    // match with the current legal texts, application version, agreement with any stored verified
    // or confirmed mobile, and that no other account holds the number. It then records the mobile
    // as confirmed if none is verified, and creates consent only when the stored consent is not
    // already current.
    fun confirmAndCompleteOnboarding(
        token: String,
        request: OnboardingConfirmationRequest,
    ): Result<DeviceSession> {
        return try {
            Result.success(store.transaction { s ->
                val actor = resolve(s, token)
                val contact = s.contacts.getOrPut(actor.userId.value) {
                    AuthorityContacts()
                }
                if (!signInEligible(contact)) {
                    fail(CommunicationsFailure.NOT_AUTHORIZED)
                }
                if (!requestedCurrent(
                        request.termsVersion,
                        request.termsRevision,
                        request.termsLocale,
                        request.privacyVersion,
                        request.privacyRevision,
                        request.privacyLocale,
                    )
                ) {
                    fail(CommunicationsFailure.CONSENT_REQUIRED)
                }
                if (!validApplicationVersion(request.applicationVersion)) {
                    fail(CommunicationsFailure.INVALID_INPUT)
                }
                val mobile = lookup(s, OtpChannel.MOBILE, request.mobileE164)
                if (contact.mobile != null && contact.mobile != mobile) {
                    fail(CommunicationsFailure.NOT_AUTHORIZED)
                }
                if (contact.confirmedMobile != null && contact.confirmedMobile != mobile) {
                    fail(CommunicationsFailure.NOT_AUTHORIZED)
                }
                if (mobileHolders(s, mobile).any { it != actor.userId.value }) {
                    fail(CommunicationsFailure.MOBILE_IN_USE)
                }
                // A verified mobile is never downgraded to confirmed.
                if (contact.mobile == null) {
                    contact.confirmedMobile = mobile
                }
                if (!currentConsent(
                        s.consents[actor.userId.value],
                    )
                ) {
                    // An existing current consent is kept as is, so its acceptedAt and application
                    // version are not refreshed.
                    s.consents[actor.userId.value] =
                        newConsent(request.applicationVersion)
                }
                resolve(s, token)
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Re-accepts changed legal texts for an onboarded account. It requires a contact record,
    // sign-in eligibility and a verified or confirmed mobile. It applies the same legal and
    // version checks as onboarding and replaces consent only when the stored one is no longer
    // current.
    fun renewOnboardingConsent(
        token: String,
        request: OnboardingReconsentRequest,
    ): Result<DeviceSession> {
        return try {
            Result.success(store.transaction { s ->
                val actor = resolve(s, token)
                val contact = s.contacts[actor.userId.value]
                    ?: fail(CommunicationsFailure.NOT_AUTHORIZED)
                if (!signInEligible(contact) ||
                    (contact.mobile == null && contact.confirmedMobile == null)
                ) {
                    fail(CommunicationsFailure.NOT_AUTHORIZED)
                }
                if (!requestedCurrent(
                        request.termsVersion,
                        request.termsRevision,
                        request.termsLocale,
                        request.privacyVersion,
                        request.privacyRevision,
                        request.privacyLocale,
                    )
                ) {
                    fail(CommunicationsFailure.CONSENT_REQUIRED)
                }
                if (!validApplicationVersion(request.applicationVersion)) {
                    fail(CommunicationsFailure.INVALID_INPUT)
                }
                if (!currentConsent(
                        s.consents[actor.userId.value],
                    )
                ) {
                    s.consents[actor.userId.value] =
                        newConsent(request.applicationVersion)
                }
                resolve(s, token)
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    // Eligible means a verified email plus either the OIDC source value together with a provider
    // identity, or the email-code source. Any other source string is ineligible.
    private fun signInEligible(contact: AuthorityContacts): Boolean =
        contact.email != null &&
            (
                contact.emailSource == "GOOGLE_OIDC" && contact.provider != null ||
                    contact.emailSource == "EMAIL_OTP"
            )

    // Every one of the six values must equal the configured requirement exactly, so a consent that
    // differs only in locale or revision is not current.
    private fun requestedCurrent(
        termsVersion: String?,
        termsRevision: Long,
        termsLocale: String?,
        privacyVersion: String?,
        privacyRevision: Long,
        privacyLocale: String?,
    ): Boolean =
        termsVersion == legal.termsVersion &&
            termsRevision == legal.termsRevision &&
            termsLocale == legal.termsLocale &&
            privacyVersion == legal.privacyVersion &&
            privacyRevision == legal.privacyRevision &&
            privacyLocale == legal.privacyLocale

    private fun currentConsent(consent: ServerConsent?): Boolean =
        consent != null &&
            requestedCurrent(
                consent.termsVersion,
                consent.termsRevision,
                consent.termsLocale,
                consent.privacyVersion,
                consent.privacyRevision,
                consent.privacyLocale,
            )

    // A null version is accepted. A present one must be 1 to 80 characters with no control
    // characters, so an empty string fails.
    private fun validApplicationVersion(value: String?): Boolean {
        if (value == null) return true
        if (value.length !in 1..80) return false

        return value.none(Char::isISOControl)
    }

    // Creates a consent with a fresh id, the currently required legal texts and the current time.
    private fun newConsent(applicationVersion: String?) =
        ServerConsent(
            id = UUID.randomUUID().toString(),
            termsVersion = legal.termsVersion,
            termsRevision = legal.termsRevision,
            termsLocale = legal.termsLocale,
            privacyVersion = legal.privacyVersion,
            privacyRevision = legal.privacyRevision,
            privacyLocale = legal.privacyLocale,
            acceptedAt = now(),
            applicationVersion = applicationVersion,
        )

    // Names the sender's account only when the sender device exists, is not revoked, is not a
    // development device, belongs to another account, and the pending callback accepts the pair
    // (caller's device, sender). Any failed check gives null rather than an error, and the
    // callback runs only after the other checks pass.
    fun senderAccount(
        token: String,
        sender: DeviceId,
        pending: (DeviceId, DeviceId) -> Boolean,
    ): Result<UserId?> =
        try {
            Result.success(store.read { s ->
                val actor = resolve(s, token)
                val device = s.devices[sender.value]
                if (device == null || device.revoked || device.development ||
                    device.user == actor.userId ||
                    !pending(actor.deviceId, sender)
                ) {
                    null
                } else {
                    device.user
                }
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    fun discoveryPreferenceState(token: String): Result<Boolean> =
        try {
            // True when the caller's account is in the discoverable collection.
            Result.success(store.read { s -> resolve(s, token).userId.value in s.discoverable })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    fun discoveryPreference(token: String, enabled: Boolean): Result<Unit> =
        try {
            store.transaction { s ->
                val actor = resolve(s, token)
                // Opting out removes the account, after which discover reports it as not found.
                if (enabled) s.discoverable += actor.userId.value else s.discoverable -= actor.userId.value
            }
            Result.success(Unit)
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Returns the user ids whose verified or confirmed mobile has this lookup key. Both count, so
    // a number only confirmed by one account still blocks other accounts.
    private fun mobileHolders(s: AuthorityState, mobile: String): Set<String> =
        s.contacts
            .filterValues { it.mobile == mobile || it.confirmedMobile == mobile }
            .keys

    // Windows last one hour from their start. A window started at 0 is still current at 3 599 999
    // ms and replaced with a fresh zero count at 3 600 000. Calling this also creates a window
    // when none is current, which consume relies on.
    private fun exhausted(s: AuthorityState, key: String, limit: Int): Boolean {
        val current = s.rates[key]?.takeIf { now() - it.startedAt < 60 * 60 * 1_000L }
        if (current != null) return current.count >= limit
        s.rates[key] = RateWindow(now(), 0)
        // A fresh window is exhausted only when the limit is zero or negative.
        return 0 >= limit
    }

    private fun consume(s: AuthorityState, key: String) {
        // getValue throws if the key has no window, so exhausted must have run for this key first.
        s.rates[key]?.count = s.rates.getValue(key).count + 1
    }

    // Looks up a contact for a signed-in caller under three hourly limits. An admitted lookup
    // always counts against the device and account limits, and a miss also counts against the miss
    // limit. Only accounts that opted in are returned, so a hidden account looks the same as an
    // absent one. Each outcome is written to the audit callback.
    fun discover(
        token: String,
        channel: OtpChannel,
        identifier: String,
    ): Result<UserId?> =
        try {
            Result.success(store.transaction { s ->
                val actor = resolve(s, token)
                // The audit line carries the first 10 characters of a pepper-keyed MAC of the
                // device id, which groups lines by device without logging the id itself.
                val device = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    ContentProtection.mac(
                        s.pepper,
                        "discovery-audit\u0000${actor.deviceId.value}".toByteArray(),
                    ),
                ).take(10)
                val limits = listOf(
                    "discovery:${actor.deviceId.value}" to DISCOVERY_PER_DEVICE_HOUR,
                    "discovery-account:${actor.userId.value}" to DISCOVERY_PER_ACCOUNT_HOUR,
                    "discovery-miss:${actor.userId.value}" to DISCOVERY_MISSES_PER_ACCOUNT_HOUR,
                )
                // any stops at the first exhausted limit, then the call fails. When none is
                // exhausted, all three keys have been visited and so have windows. With 10 misses
                // already this hour, the next lookup fails RATE_LIMITED before the identifier is
                // even examined.
                if (limits.any { (key, limit) -> exhausted(s, key, limit) }) {
                    audit(
                        "SAATVA_DISCOVERY channel=${channel.name} outcome=RATE_LIMITED " +
                            "device=$device",
                    )
                    fail(CommunicationsFailure.RATE_LIMITED)
                }
                // Only the device and account counters are charged here. The miss counter is
                // charged further down, only when nothing is found.
                limits.take(2).forEach { (key, _) -> consume(s, key) }

                // A malformed identifier throws here as IllegalArgumentException and is reported
                // as INVALID_INPUT.
                val key = lookup(s, channel, identifier)
                val user = when (channel) {
                    // A mobile falls back to the holders of that number, but only a single holder
                    // counts: two accounts holding the number yield no match.
                    OtpChannel.MOBILE -> s.accounts[key]
                        ?: mobileHolders(s, key).singleOrNull()?.let(::UserId)
                    OtpChannel.EMAIL -> s.accounts[key]
                }
                val result = user?.takeIf { it.value in s.discoverable }
                // Misses count against their own, tighter limit.
                if (result == null) consume(s, limits[2].first)
                audit(
                    "SAATVA_DISCOVERY channel=${channel.name} " +
                        "outcome=${if (result == null) "NOT_FOUND" else "FOUND"} device=$device",
                )
                result
            })
        } catch (error: CancellationException) {
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (error: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    companion object {
        /**
         * Statement the device signs for OTP bootstrap: a versioned prefix, the challenge id and
         * the Base64 nonce, separated by NULs. Each flow has its own prefix, so a signature made
         * for one flow never matches another flow's statement.
         */
        fun registrationStatement(challenge: BootstrapChallenge): ByteArray =
            "saatva-device-bootstrap-v1\u0000${challenge.id}\u0000${Base64.getEncoder().encodeToString(challenge.nonce)}"
                .toByteArray()

        fun oidcStatement(challenge: OidcChallenge): ByteArray =
            "saatva-oidc-device-bootstrap-v1\u0000${challenge.id}\u0000${Base64.getEncoder().encodeToString(challenge.nonce)}"
                .toByteArray()

        /**
         * SHA-256 over a distinct prefix, the challenge id and the nonce, Base64url without
         * padding. The 32-byte digest always gives a 43-character nonce, which verifyOidcGrant
         * passes to the token verifier.
         */
        fun oidcNonce(challenge: OidcChallenge): String =
            Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(
                    "saatva-oidc-nonce-v1\u0000${challenge.id}\u0000${Base64.getEncoder().encodeToString(challenge.nonce)}"
                        .toByteArray(),
                ),
            )

        /**
         * Development statement, built the same way as the others but with its own prefix. Only
         * enrollDevelopment checks it.
         */
        fun developmentStatement(challenge: DevelopmentChallenge): ByteArray =
            "saatva-unverified-development-possession-v1\u0000${challenge.id}\u0000${Base64.getEncoder().encodeToString(challenge.nonce)}"
                .toByteArray()
    }
}
