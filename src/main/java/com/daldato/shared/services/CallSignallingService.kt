/*
 * Handles encrypted call signalling between two devices. A local offer or action is stored as a
 * call plus a pending packet in one store transaction, then sealed for the peer and submitted
 * through the transport. Received SIGNAL envelopes pass trust, privacy and packet validation, are
 * deduplicated by packet id and applied to the stored call through the transition state machine.
 * authorize runs before every send and before each received packet is processed, and it pins the
 * peer's public identity each time. Packets stay in outgoingSignals until transmit succeeds, so
 * retry can resend them or expire them.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID

/**
 * Every creation time, expiry and age check reads the injected now clock rather than the system
 * clock directly.
 */
class CallSignallingService(
    private val crypto: SignalMessagingProvider,
    private val transport: EncryptedTransport,
    private val store: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val privacy: PrivacyService,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Holds the senders whose envelopes were skipped during the latest receive because
    // trust.canReceive refused them. It is cleared at the start of each receive, capped at 16
    // entries and guarded by locking the set itself.
    private val held = linkedSetOf<DeviceId>()

    fun call(id: String): SignallingCall? =
        store.transaction { it.calls[id] }

    // For example, with the default 60000 ms, a call created at 1000 is listed until now reaches
    // 61000. For received offers, createdAt comes from the sender's packet.
    fun incoming(maxAgeMillis: Long = 60_000): List<SignallingCall> =
        store.transaction { state ->
            state.calls.values.filter {
                it.callee == crypto.deviceId &&
                    it.state == SignallingState.INCOMING &&
                    now() - it.createdAt <= maxAgeMillis
            }
        }

    // Throws SecurityException when the peer cannot receive, and IllegalStateException when the
    // peer record is missing, a permission flag is off or privacy blocks the peer. receive catches
    // exactly these two types. The peer identity is pinned only after every check passes.
    private fun authorize(peer: DeviceId) {
        val local = trust.requireActive(crypto.deviceId)
        if (!trust.canReceive(peer)) throw SecurityException("Peer unavailable")
        val remote = checkNotNull(trust.device(peer))
        check(
            local.permissions.sendMessages &&
                local.permissions.receiveCalls &&
                remote.permissions.receiveCalls,
        )
        check(privacy.allowPeer(peer)) { "Peer blocked" }
        crypto.pinPeerIdentity(
            peer,
            DeviceTrustService.publicIdentity(remote),
        )
    }

    suspend fun request(
        peer: DeviceId,
        callId: String = UUID.randomUUID().toString(),
        room: String? = null,
        video: Boolean = false,
    ): Result<String> = result {
        authorize(peer)
        // Round-tripping through UUID accepts only canonical lowercase text, so an uppercase id
        // fails even though it parses.
        require(UUID.fromString(callId).toString() == callId)
        room?.let { require(UUID.fromString(it).toString() == it) }
        // The call and its OFFER packet with sequence 0 are stored together. If transmit then
        // throws, the call stays OUTGOING and the packet waits in outgoingSignals for retry.
        val packet = store.transaction { state ->
            require(callId !in state.calls) { "Call already exists" }
            val call = SignallingCall(
                id = callId,
                caller = crypto.deviceId,
                callee = peer,
                state = SignallingState.OUTGOING,
                createdAt = now(),
                room = room,
                video = video,
            )
            state.calls[callId] = call
            makePacket(call, SignalAction.OFFER, 0).also {
                state.outgoingSignals[it.id] = it
            }
        }
        transmit(packet)
        callId
    }

    suspend fun act(id: String, action: SignalAction): Result<Unit> = result {
        // The call is read once outside the transaction to find and authorize the other party. It
        // is read again inside the transaction, because it may change in between.
        val current = checkNotNull(call(id)) { "Unknown call" }
        authorize(if (current.caller == crypto.deviceId) current.callee else current.caller)
        val packet = store.transaction { state ->
            val call = checkNotNull(state.calls[id]) { "Unknown call" }
            // Also checks the store's own record of this device's status, not only the trust
            // service.
            check(state.devices[crypto.deviceId.value]?.status == DeviceStatus.ACTIVE)
            // Throws for a disallowed action before anything is written.
            val nextState = transition(call, action, local = true)
            // The offer used sequence 0, so the first action sends sequence 1. The receiver
            // applies it only if it exceeds its remoteSequence.
            val nextSequence = Math.addExact(call.localSequence, 1)
            val packet = makePacket(call, action, nextSequence)
            state.calls[id] = call.copy(
                state = nextState,
                localSequence = nextSequence,
            )
            state.outgoingSignals[packet.id] = packet
            packet
        }
        transmit(packet)
    }

    suspend fun retry(): Result<Int> = result {
        var sent = 0
        // Works on a snapshot of at most 100 pending packets. An authorize failure throws and
        // stops the rest of the batch.
        store.transaction { it.outgoingSignals.values.take(100) }.forEach { packet ->
            authorize(packet.recipient)
            if (packet.expiresAt < now()) {
                store.transaction { state ->
                    state.outgoingSignals.remove(packet.id)
                    state.calls[packet.callId]?.let {
                        // An expired packet marks its call FAILED whatever state the call is in.
                        state.calls[it.id] = it.copy(state = SignallingState.FAILED)
                    }
                }
                return@forEach
            }
            transmit(packet)
            // transmit removes each sent packet from outgoingSignals, so sent counts the packets
            // submitted in this pass.
            sent++
        }
        sent
    }

    // Returns a copy, so callers never touch the lock-guarded set.
    fun heldSenders(): Set<DeviceId> = synchronized(held) { held.toSet() }

    suspend fun receive(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        var transitions = 0
        synchronized(held) { held.clear() }
        // Non-SIGNAL envelopes and envelopes from senders refused by canReceive are skipped
        // without being acknowledged. An exception in decoding, validation or the store aborts the
        // whole pass and leaves the rest of the envelopes unprocessed.
        transport.receive().forEach { wire ->
            val envelope = EncryptedEnvelope.decode(wire)
            if (envelope.channel != EnvelopeChannel.SIGNAL) return@forEach
            if (!trust.canReceive(envelope.sender)) {
                synchronized(held) {
                    if (held.size < 16) held.add(envelope.sender)
                }
                return@forEach
            }
            // A refused peer's envelope is acknowledged so the relay stops redelivering it.
            val refused = try {
                authorize(envelope.sender); false
            } catch (_: SecurityException) {
                true
            } catch (_: IllegalStateException) {
                true
            }
            if (refused) {
                transport.acknowledge(envelope.id)
                return@forEach
            }
            // The callback decodes and validates the payload before openOnce returns plaintext.
            // The packet is then decoded again below, because the callback's result is not kept.
            val plaintext = crypto.openOnce(
                envelope.sender,
                envelope.id,
                envelope.ciphertext,
                // Checks the decrypted packet against its envelope before it is accepted.
                { payload ->
                    val decoded = try {
                        serviceJson.decodeFromString(
                            SignalPacket.serializer(),
                            payload.decodeToString(),
                        )
                    } catch (failure: Exception) {
                        throw IllegalArgumentException("Invalid service payload")
                    }
                    validate(decoded, envelope)
                },
            )
            val packet = try {
                serviceJson.decodeFromString(
                    SignalPacket.serializer(),
                    plaintext.decodeToString(),
                )
            } catch (failure: Exception) {
                throw IllegalArgumentException("Invalid service payload")
            } finally {
                // The plaintext buffer is zeroed whether or not decoding succeeds.
                plaintext.fill(0)
            }
            // Duplicate or expired packets change no call, but they are still recorded as
            // processed and acknowledged.
            store.transaction { state ->
                if (
                    packet.id !in state.processedSignals &&
                    packet.expiresAt >= now()
                ) {
                    val current = state.calls[packet.callId]
                    if (packet.action == SignalAction.OFFER) {
                        check(
                            packet.callee == crypto.deviceId &&
                                packet.sender == packet.caller,
                        )
                        // A repeated OFFER for a known call is only checked for matching parties
                        // and does not count as a transition.
                        if (current == null) {
                            state.calls[packet.callId] = SignallingCall(
                                id = packet.callId,
                                caller = packet.caller,
                                callee = packet.callee,
                                state = SignallingState.INCOMING,
                                createdAt = packet.createdAt,
                                remoteSequence = packet.sequence,
                                room = packet.room,
                                video = packet.video,
                            )
                            transitions++
                        } else {
                            check(
                                current.caller == packet.caller &&
                                    current.callee == packet.callee,
                            )
                        }
                    } else {
                        // A non-offer for an unknown call throws, so its envelope is not
                        // acknowledged.
                        checkNotNull(current) { "Unknown call" }
                        require(
                            current.caller == packet.caller &&
                                current.callee == packet.callee,
                        )
                        // Out-of-order or replayed actions are ignored. For example, with
                        // remoteSequence 2, packets with sequence 1 or 2 are dropped but still
                        // marked processed.
                        if (
                            packet.sequence > current.remoteSequence &&
                            current.state !in terminalStates
                        ) {
                            state.calls[current.id] = current.copy(
                                state = transition(
                                    current,
                                    packet.action,
                                    local = false,
                                ),
                                remoteSequence = packet.sequence,
                            )
                            transitions++
                        }
                    }
                }
                // Once 10,000 ids are stored, this check throws for every further packet before it
                // can be acknowledged.
                check(state.processedSignals.size < 10_000)
                state.processedSignals.add(packet.id)
            }
            transport.acknowledge(envelope.id)
        }
        transitions
    }

    private suspend fun transmit(packet: SignalPacket) {
        authorize(packet.recipient)
        // The plaintext payload buffer is zeroed in finally, even if sealing fails.
        val payload = serviceJson.encodeToString(SignalPacket.serializer(), packet).encodeToByteArray()
        val ciphertext = try {
            crypto.sealOnce(
                packet.recipient,
                packet.id,
                payload,
            )
        } finally {
            payload.fill(0)
        }
        // The envelope id equals the packet id, and validate checks this on the receiving side.
        transport.submit(
            EncryptedEnvelope(
                id = packet.id,
                sender = crypto.deviceId,
                recipient = packet.recipient,
                ciphertext = ciphertext,
                channel = EnvelopeChannel.SIGNAL,
            ).encode(),
        )
        // The packet leaves outgoingSignals only after submit returns. If submit throws, the
        // packet stays for retry with the same id.
        store.transaction { it.outgoingSignals.remove(packet.id) }
    }

    private fun makePacket(
        call: SignallingCall,
        action: SignalAction,
        sequence: Long,
    ): SignalPacket {
        // Each packet gets a fresh random id and expires 60 s after creation. The recipient is
        // whichever party this device is not.
        val createdAt = now()
        return SignalPacket(
            id = UUID.randomUUID().toString(),
            callId = call.id,
            sender = crypto.deviceId,
            recipient = if (call.caller == crypto.deviceId) call.callee else call.caller,
            caller = call.caller,
            callee = call.callee,
            action = action,
            sequence = sequence,
            createdAt = createdAt,
            expiresAt = Math.addExact(createdAt, 60_000),
            room = call.room,
            video = call.video,
        )
    }

    private fun validate(packet: SignalPacket, envelope: EncryptedEnvelope) {
        // Ties the decrypted packet to its envelope: same id, same sender, and addressed to this
        // device.
        require(
            packet.purpose == "saatva-call-signalling-v1" &&
                packet.id == envelope.id &&
                packet.sender == envelope.sender &&
                packet.recipient == crypto.deviceId,
        )
        require(packet.caller != packet.callee)
        // The sender and recipient must be exactly the caller and callee, in either order.
        require(setOf(packet.sender, packet.recipient) == setOf(packet.caller, packet.callee))
        // The lifetime must be 1 to 60000 ms, and creation may be at most 5 minutes ahead of the
        // local clock. For example, createdAt 1,000,000 with expiresAt 1,060,000 passes, but
        // expiresAt 1,060,001 fails.
        require(
            packet.callId.matches(Regex("[a-f0-9-]{36}")) &&
                packet.sequence >= 0 &&
                packet.expiresAt - packet.createdAt in 1..60_000 &&
                packet.createdAt <= now() + 300_000,
        )
        require(packet.room == null || packet.room.matches(Regex("[a-f0-9-]{36}")))
    }

    private fun transition(
        call: SignallingCall,
        action: SignalAction,
        local: Boolean,
    ): SignallingState {
        // Tells whether the acting party is the caller. A local action comes from this device. A
        // remote one comes from the other party, so it is the caller exactly when this device is
        // not. For example, a callee receiving CANCEL gets fromCaller true.
        val fromCaller = if (local) crypto.deviceId == call.caller else crypto.deviceId != call.caller
        check(call.state !in terminalStates) { "Call is terminal" }
        return when (action) {
            SignalAction.OFFER -> error("Offer requires a new call")
            SignalAction.ACCEPT -> {
                // Only the callee may accept or reject, and only before connecting.
                check(!fromCaller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING))
                SignallingState.CONNECTING
            }
            SignalAction.REJECT -> {
                check(!fromCaller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING))
                SignallingState.REJECTED
            }
            SignalAction.CANCEL -> {
                // Only the caller may cancel, and only while the call is still incoming, outgoing
                // or connecting.
                check(fromCaller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING, SignallingState.CONNECTING))
                SignallingState.CANCELLED
            }
            SignalAction.CONNECTED -> {
                check(call.state in setOf(SignallingState.CONNECTING, SignallingState.RECONNECTING, SignallingState.CONNECTED))
                SignallingState.CONNECTED
            }
            SignalAction.RECONNECT -> {
                check(call.state in setOf(SignallingState.CONNECTED, SignallingState.CONNECTING, SignallingState.RECONNECTING))
                SignallingState.RECONNECTING
            }
            // END and FAIL are allowed from any non-terminal state and by either party.
            SignalAction.END -> SignallingState.ENDED
            SignalAction.FAIL -> SignallingState.FAILED
        }
    }

    // Calls in these states reject every further transition, local or remote.
    private val terminalStates = setOf(
        SignallingState.ENDED,
        SignallingState.CANCELLED,
        SignallingState.REJECTED,
        SignallingState.FAILED,
    )
}
