/*
 * Issues and checks six-digit one-time codes for a mobile number or email address. Only a keyed
 * digest of each code is kept in the authority store, along with its expiry, resend time and
 * attempt count. issue first canonicalises the destination and reserves a record in one store
 * transaction, applying rate and cooldown checks. It then sends the code through the channel's
 * gateway and, in a second transaction, marks the record accepted. A failed send deletes the
 * record, and verify will only match accepted records.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

/** Backend-controlled OTP orchestration: OTP delivery is delegated to the dedicated gateways; code digest, expiry, and anti-brute-force state are kept in the authority store. */
public class BackendControlledOtpProvider(
    private val store: IdentityAuthorityStore,
    private val config: OtpDeliveryConfiguration,
    private val sms: OtpDeliveryGateway? = null,
    private val email: OtpDeliveryGateway? = null,
    private val now: () -> Long = { System.currentTimeMillis() },
) : OtpDeliveryProvider {

    private val random = SecureRandom()

    private fun canonical(channel: OtpChannel, value: String): String {
        require(value.length in 3..254 && value.none { it.isWhitespace() || it.isISOControl() })
        return when (channel) {
            OtpChannel.MOBILE -> value.also { require(Regex("\\+[1-9][0-9]{6,14}").matches(it)) }
            OtpChannel.EMAIL -> value.also { require(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(it)) }.let { email ->
                email.substringBefore('@') + "@" + email.substringAfter('@').lowercase()
            }
        }
    }

    // The MAC covers the challenge id, channel and destination as well as the code, so a stored
    // digest matches only the challenge it was issued for. Each code character contributes its low
    // byte, which is enough for the ASCII digits generated here.
    private fun digest(pepper: ByteArray, challenge: String, channel: OtpChannel, destination: String, code: CharArray): ByteArray {
        val prefix = "saatva-backend-otp-v1\u0000$challenge\u0000${channel.name}\u0000$destination\u0000".encodeToByteArray()
        val input = ByteArray(prefix.size + code.size)
        try {
            prefix.copyInto(input)
            code.forEachIndexed { index, character -> input[prefix.size + index] = character.code.toByte() }
            return ContentProtection.mac(pepper, input)
        } finally {
            // Both buffers are zeroed even when the MAC call throws.
            prefix.fill(0)
            input.fill(0)
        }
    }

    override suspend fun issue(channel: OtpChannel, destination: String): ProviderOtpChallenge {
        val target = canonical(channel, destination)
        val gateway = if (channel == OtpChannel.MOBILE) sms else email
        val sender = if (channel == OtpChannel.MOBILE) config.smsSender else config.emailSender
        // This check runs before anything is stored, so a missing gateway or sender leaves the
        // store untouched.
        if (gateway == null || sender == null) throw CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE)
        val id = UUID.randomUUID().toString()
        val code = CharArray(6) { ('0'.code + random.nextInt(10)).toChar() }
        try {
            val record = store.transaction { snapshot ->
                snapshot.backendOtps.entries.removeAll { it.value.expiresAt <= now() }
                // A rate window is not sliding: it is discarded one hour (3,600,000 ms) after it
                // started, and the count restarts.
                snapshot.rates.entries.removeAll { now() - it.value.startedAt >= 3_600_000L }
                // This is a global cap of 1,000 live records across all destinations.
                if (snapshot.backendOtps.size >= 1_000) throw CommunicationsException(CommunicationsFailure.RATE_LIMITED)
                // The rate key uses the fixed challenge "rate" and an empty code. The same channel
                // and destination always give the same key under one pepper, without the key
                // holding the destination in plain text.
                val hashed = digest(snapshot.pepper, "rate", channel, target, CharArray(0))
                val rateKey = try {
                    "otp-delivery:" + Base64.getEncoder().encodeToString(hashed)
                } finally {
                    hashed.fill(0)
                }
                val rate = snapshot.rates.getOrPut(rateKey) { RateWindow(now(), 0) }
                // Allows five issues per window. Because the count rises only after the cooldown
                // check, cooldown rejections use no quota, but a send that later fails still
                // counts.
                if (rate.count >= 5) throw CommunicationsException(CommunicationsFailure.RATE_LIMITED)
                // Pending, not-yet-accepted records also trigger the cooldown.
                if (snapshot.backendOtps.values.any { it.channel == channel && it.destination == target && it.resendAfter > now() }) {
                    throw CommunicationsException(CommunicationsFailure.RESEND_COOLDOWN)
                }
                rate.count++
                BackendOtpRecord(
                    channel = channel,
                    destination = target,
                    expiresAt = Math.addExact(now(), config.ttlSeconds * 1_000L),
                    resendAfter = Math.addExact(now(), config.resendSeconds * 1_000L),
                    mac = digest(snapshot.pepper, id, channel, target, code),
                )
                    .also { snapshot.backendOtps[id] = it }
            }
            try {
                // getOrThrow rethrows the gateway's failure, which lands in the catch below.
                gateway.send(OtpDeliveryRequest(channel, sender, target, code)).getOrThrow()
                // Once delivered, older challenges for the same destination are dropped and this one becomes usable.
                store.transaction { snapshot ->
                    snapshot.backendOtps.entries.removeAll { it.key != id && it.value.channel == channel && it.value.destination == target }
                    snapshot.backendOtps.getValue(id).accepted = true
                }
            } catch (error: Exception) {
                // The reserved record is deleted and its digest zeroed. Cancellation and
                // communications errors propagate unchanged; any other error becomes
                // IDENTITY_UNAVAILABLE.
                store.transaction { snapshot -> snapshot.backendOtps.remove(id)?.mac?.fill(0) }
                if (error is CancellationException || error is CommunicationsException) throw error
                throw CommunicationsException(CommunicationsFailure.IDENTITY_UNAVAILABLE)
            }
            // The caller receives the id and timestamps, never the code.
            return ProviderOtpChallenge(id, record.expiresAt, record.resendAfter)
        } finally {
            code.fill('\u0000')
        }
    }

    override suspend fun verify(providerChallenge: String, code: OtpCode): VerifiedIdentifier {
        try {
            // Failures are returned as a value instead of thrown inside the block, so the block
            // completes normally after the attempt count rises.
            val outcome: Pair<VerifiedIdentifier?, CommunicationsFailure?> = store.transaction { snapshot ->
                val record = snapshot.backendOtps[providerChallenge]
                    ?: return@transaction null to CommunicationsFailure.CHALLENGE_INVALID
                // A record whose delivery has not completed is reported the same way as an unknown
                // id.
                if (!record.accepted) return@transaction null to CommunicationsFailure.CHALLENGE_INVALID
                if (record.expiresAt <= now()) return@transaction null to CommunicationsFailure.CHALLENGE_EXPIRED
                if (record.attempts >= config.maxAttempts) return@transaction null to CommunicationsFailure.TOO_MANY_ATTEMPTS
                // The attempt counts before the comparison. With maxAttempts 5, the fifth wrong
                // code returns TOO_MANY_ATTEMPTS, and a sixth call stops at the check above.
                record.attempts++
                val actual = code.useValue { chars -> digest(snapshot.pepper, providerChallenge, record.channel, record.destination, chars) }
                val valid = try {
                    // isEqual compares the two digests in time independent of where they differ.
                    MessageDigest.isEqual(actual, record.mac)
                } finally {
                    actual.fill(0)
                }
                if (!valid) {
                    null to (
                        if (record.attempts >= config.maxAttempts) CommunicationsFailure.TOO_MANY_ATTEMPTS
                        else CommunicationsFailure.OTP_INVALID
                        )
                } else {
                    // Removing the record on success makes each code single-use.
                    snapshot.backendOtps.remove(providerChallenge)
                    record.mac.fill(0)
                    VerifiedIdentifier(record.channel, record.destination) to null
                }
            }
            // Exactly one side of the pair is non-null, so checkNotNull holds whenever first is
            // null.
            return outcome.first ?: throw CommunicationsException(checkNotNull(outcome.second))
        } finally {
            code.clear()
        }
    }
}
