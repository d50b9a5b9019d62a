/*
 * Declares one device's peer-messaging contract: identity key, published pre-key, per-peer
 * sessions with encrypt and decrypt, id-keyed single-use sealing, trust and identity pinning, and
 * erasure. Implementations must supply every member except the two scoped-erasure ones, which
 * throw UnsupportedOperationException unless overridden.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId

/**
 * Direct-message boundary: establishes sessions with peers and protects
 * the messages exchanged over them.
 */
interface SignalMessagingProvider {
    val deviceId: DeviceId
    fun identityPublicKey(): ByteArray
    fun publishPreKey(): ByteArray
    fun establishSession(peer: DeviceId, publication: ByteArray)
    fun encrypt(peer: DeviceId, plaintext: ByteArray): SignalCiphertext
    fun decrypt(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray
    fun sealOnce(peer: DeviceId, id: String, plaintext: ByteArray): SignalCiphertext
    /**
     * validate receives the opened plaintext and defaults to doing nothing, so leaving it out
     * accepts any bytes.
     */
    fun openOnce(
        peer: DeviceId,
        id: String,
        ciphertext: SignalCiphertext,
        validate: (ByteArray) -> Unit = {},
    ): ByteArray
    fun trustState(peer: DeviceId): PeerTrust
    fun markVerified(peer: DeviceId, expectedIdentity: ByteArray)
    fun deleteSession(peer: DeviceId)
    fun pinPeerIdentity(peer: DeviceId, expectedIdentity: ByteArray)
    fun forgetMessage(peer: DeviceId, id: String)
    /** Erases a message scoped to one peer; unsupported unless overridden. */
    fun forgetPeerMessage(peer: DeviceId, id: String): Unit =
        throw UnsupportedOperationException("Scoped erasure unavailable")
    /**
     * Like forgetPeerMessage, it answers nothing by default, so callers get
     * UnsupportedOperationException rather than false.
     */
    fun isPeerMessageErased(peer: DeviceId, id: String): Boolean =
        throw UnsupportedOperationException("Scoped erasure state unavailable")
    fun hasSession(peer: DeviceId): Boolean
    fun readSentOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext): ByteArray
}
