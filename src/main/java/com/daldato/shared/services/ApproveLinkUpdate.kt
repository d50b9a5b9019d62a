/*
 * Approves a pending link challenge inside a state update. The candidate must match the challenge,
 * share the actor's user, and hold no management, recovery or audit permission. Its key must equal
 * both the externally verified key and its own public identity.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

import java.security.MessageDigest

import kotlinx.serialization.encodeToString

import org.signal.libsignal.protocol.IdentityKey

internal class ApproveLinkUpdate(
    private val id: String,
    private val service: DeviceTrustService,
    private val candidate: Device,
    private val actor: DeviceId,
    private val externallyVerifiedCandidateKey: ByteArray,
    private val candidateSignature: ByteArray,
) : (LocalServiceState) -> Long {
    override fun invoke(s: LocalServiceState): Long {
        val signed = s.challenges[id] ?: error("Unknown or consumed challenge")
        val challenge = signed.challenge
        service.validateChallenge(challenge)
        require(candidate.deviceId == challenge.candidate && candidate.userId == s.devices.getValue(actor.value).userId)
        require(!candidate.permissions.manageDevices && !candidate.permissions.changeRecovery && !candidate.permissions.viewAudit)
        require(
            MessageDigest.isEqual(challenge.candidateKey, externallyVerifiedCandidateKey) &&
                MessageDigest.isEqual(DeviceTrustService.publicIdentity(candidate), challenge.candidateKey)
        )
        val publicKey = IdentityKey(challenge.candidateKey).publicKey
        // The candidate must have signed the JSON encoding of the challenge with the challenge
        // key; only then is it stored as VERIFIED and the challenge consumed, so a challenge id
        // works once.
        check(publicKey.verifySignature(serviceJson.encodeToString(challenge).encodeToByteArray(), candidateSignature))
        check(s.devices[candidate.deviceId.value] == null) { "Device already registered" }
        s.devices[candidate.deviceId.value] = candidate.copy(status = DeviceStatus.VERIFIED)
        s.challenges.remove(id)
        // Post-increment returns the revision before the bump, e.g. 7 is returned while the state
        // moves to 8.
        return s.registryRevision++
    }
}
