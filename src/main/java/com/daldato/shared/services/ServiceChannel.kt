/*
 * Encrypts and decrypts messages for one device on a single envelope channel. Outgoing bytes go
 * through seal, which authorizes the peer, opens a session from a claimed prekey when none exists,
 * and encodes an envelope. Incoming wire bytes go through open, which decodes, checks routing,
 * authorizes the sender and decrypts with the caller's validator.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel

class ServiceChannel(
    val crypto: LibSignalMessagingProvider,
    val transport: EncryptedTransport,
    val trust: DeviceTrustService,
    val privacy: PrivacyService,
    val channel: EnvelopeChannel,
    private val respectDirectBlock: Boolean = true,
    private val requireLocalSendPermission: Boolean = true
) {
    /**
     * Transport and crypto must belong to the same device, or construction fails with
     * IllegalArgumentException.
     */
    init { require(transport.device == crypto.deviceId) }
    // Checks that both ends may exchange messages, then pins the peer's identity key.
    fun authorize(peer: DeviceId) {
        val local = trust.requireActive(crypto.deviceId)
        // Because && binds tighter than ||, each flag gates only its own check; with both flags
        // false, only canReceive decides.
        if (requireLocalSendPermission && !local.permissions.sendMessages || !trust.canReceive(peer) ||
            respectDirectBlock && !privacy.allowPeer(peer)) throw SecurityException("Peer unavailable")
        crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer))))
    }
    suspend fun seal(peer: DeviceId, id: String, bytes: ByteArray): ByteArray {
        // A prekey is claimed only when no session exists, so later seals reuse that session.
        authorize(peer); if (!crypto.hasSession(peer)) crypto.establishSession(peer, transport.claimPreKey(peer))
        return EncryptedEnvelope(id, crypto.deviceId, peer, crypto.sealOnce(peer, id, bytes), channel).encode()
    }
    fun open(wire: ByteArray, validate: (ByteArray, EncryptedEnvelope) -> Unit): Pair<EncryptedEnvelope, ByteArray> {
        // Routing is checked before authorize, so misrouted envelopes fail without touching trust
        // or crypto.
        val e = EncryptedEnvelope.decode(wire); require(e.channel == channel && e.recipient == crypto.deviceId); authorize(e.sender)
        return e to crypto.openOnce(e.sender, e.id, e.ciphertext) { plain -> validate(plain, e) }
    }
}
