/*
 * An in-memory relay that authenticates devices by credential and holds opaque encrypted envelopes
 * and prekey publications, all under one lock on the relay instance. connect checks the credential
 * and returns a Connection, and every Connection method authenticates that credential again, so a
 * credential that stops resolving to the same device fails at once. Devices publish prekeys that
 * others claim oldest first. Senders submit envelopes keyed by id, recipients receive and
 * acknowledge them, and senders poll status. Callbacks gate recipients and routes, and onQueued is
 * told about each newly stored envelope.
 */
package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId
import java.security.MessageDigest

class EncryptedRelay(
    private val authenticate: (String) -> DeviceId?,
    private val capacity: Int = 1024,
    private val recipientAllowed: (DeviceId) -> Boolean = { true },
    private val routeAllowed: (DeviceId, DeviceId, EnvelopeChannel, String?) -> Boolean = { _, _, _, _ -> true },
    private val onQueued: (DeviceId, EnvelopeChannel) -> Unit = { _, _ -> },
) {
    // Once acknowledged, bytes becomes null while digest stays, so id conflicts can still be
    // detected.
    private class Entry(
        var bytes: ByteArray?,
        val digest: ByteArray,
        val sender: DeviceId,
        val recipient: DeviceId,
        val channel: EnvelopeChannel,
        val scope: String?,
        var delivered: Boolean = false,
    )
    // Insertion order is kept, so receive hands out the oldest envelopes first.
    private val entries = linkedMapOf<String, Entry>()
    private val publications = linkedMapOf<DeviceId, ArrayDeque<ByteArray>>()

    // capacity bounds both the number of stored envelopes and the number of devices with prekey
    // queues.
    init { require(capacity in 1..10_000) }

    // Only undelivered, unscoped CHAT or SIGNAL entries count, so envelopes sent within a call
    // scope are ignored here.
    fun pendingChatFrom(recipient: DeviceId, sender: DeviceId): Boolean = synchronized(this) {
        entries.values.any {
            !it.delivered && it.bytes != null && it.recipient == recipient && it.sender == sender &&
                it.channel in setOf(EnvelopeChannel.CHAT, EnvelopeChannel.SIGNAL) && it.scope == null
        }
    }

    fun connect(credential: String, callScope: String? = null): Connection {
        require(credential.length in 1..4096) { "Authentication failed" }
        val device = authenticate(credential) ?: throw SecurityException("Authentication failed")
        return Connection(device, credential, callScope)
    }

    // scope is fixed at connect, stored on every envelope this connection submits and passed to
    // routeAllowed.
    inner class Connection(override val device: DeviceId, private val credential: String, private val scope: String?) : EncryptedTransport {
        /**
         * A credential that now resolves to null or to another device fails here.
         */
        private fun authorize() { if (authenticate(credential) != device) throw SecurityException("Authentication failed") }

        override suspend fun publish(publication: ByteArray) = synchronized(this@EncryptedRelay) {
            authorize(); require(publication.size in 1..8192)
            // A device without a queue is refused once capacity devices hold one, while a device
            // that already has a queue may keep adding up to 100.
            if (publications.size >= capacity && device !in publications) throw IllegalArgumentException("Relay capacity")
            val queue = publications.getOrPut(device) { ArrayDeque() }
            if (queue.size >= 100) throw IllegalArgumentException("Prekey capacity")
            queue.addLast(publication.copyOf())
        }

        override suspend fun preKeyCount(): Int = synchronized(this@EncryptedRelay) { authorize(); publications[device]?.size ?: 0 }
        /**
         * removeFirstOrNull hands each publication to at most one claimer, and an empty or absent
         * queue raises PreKeyUnavailableException.
         */
        override suspend fun claimPreKey(recipient: DeviceId): ByteArray = synchronized(this@EncryptedRelay) { authorize(); if (!recipientAllowed(recipient)) throw IllegalStateException("Recipient unavailable"); publications[recipient]?.removeFirstOrNull()?.copyOf() ?: throw PreKeyUnavailableException() }

        override suspend fun submit(wire: ByteArray): RelayStatus = synchronized(this@EncryptedRelay) {
            authorize()
            val envelope = EncryptedEnvelope.decode(wire)
            require(envelope.sender == device) { "Sender mismatch" }
            if (!recipientAllowed(envelope.recipient)) throw IllegalStateException("Recipient unavailable")
            if (!routeAllowed(device, envelope.recipient, envelope.channel, scope)) throw IllegalStateException("Route unavailable")
            val digest = MessageDigest.getInstance("SHA-256").digest(wire)
            // A resubmitted id is accepted only if it comes from the same sender with identical bytes.
            entries[envelope.id]?.let {
                require(it.sender == device && MessageDigest.isEqual(it.digest, digest)) { "Message identifier conflict" }
                return@synchronized if (it.delivered) RelayStatus.DELIVERED else RelayStatus.SENT
            }
            // This check comes after the duplicate path, so an identical resubmission still
            // succeeds when the relay is full.
            if (entries.size >= capacity) throw IllegalArgumentException("Relay capacity")
            entries[envelope.id] = Entry(wire.copyOf(), digest, device, envelope.recipient, envelope.channel, scope)
            // A failing callback is swallowed, so the envelope stays stored and submit still
            // reports SENT.
            runCatching { onQueued(envelope.recipient, envelope.channel) }
            RelayStatus.SENT
        }

        override suspend fun receive(): List<ByteArray> = synchronized(this@EncryptedRelay) {
            authorize()
            if (!recipientAllowed(device)) throw IllegalStateException("Recipient unavailable")
            // Entries stay pending until acknowledged, so they repeat on each call, and
            // routeAllowed is checked again with the entry's stored scope. With 40 pending
            // entries, the 32 oldest with open routes are returned.
            entries.values.filter { it.recipient == device && !it.delivered && routeAllowed(it.sender, it.recipient, it.channel, it.scope) }.take(32).mapNotNull { it.bytes?.copyOf() }
        }

        override suspend fun acknowledge(id: String) = synchronized(this@EncryptedRelay) {
            authorize(); val entry = entries[id] ?: throw IllegalArgumentException("Unknown message"); require(entry.recipient == device) { "Recipient mismatch" }
            // The route is not rechecked: an entry read while its route was open (a call room
            // that has since ended) may still be acknowledged, so it is not delivered again.
            // The entry is kept with its bytes dropped, so a later resubmission of the same id
            // reports DELIVERED and status still answers. Delivered entries therefore keep
            // counting toward capacity.
            entry.delivered = true; entry.bytes = null
        }

        override suspend fun status(id: String): RelayStatus = synchronized(this@EncryptedRelay) {
            // Only the original sender may query, and a recipient asking gets a sender mismatch.
            authorize(); val entry = entries[id] ?: throw IllegalArgumentException("Unknown message"); require(entry.sender == device) { "Sender mismatch" }
            if (entry.delivered) RelayStatus.DELIVERED else RelayStatus.SENT
        }
    }
}
