/*
 * Runs both sides of linking a new device to an account over encrypted LINK-channel envelopes. The
 * primary calls invite to send a signed challenge. The candidate's receive stores it as incoming,
 * and accept returns a PROOF frame and keeps the six-digit code to show. When that proof arrives,
 * the primary's confirm checks the code the user typed, registers the device and sends back a
 * REGISTRY frame, which the candidate imports. The invited, incoming, proofs and attempts state is
 * changed only while holding mutex, so steps that run at the same time cannot interleave half-done
 * updates.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Platform
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString

class DeviceLinkExchange(
  internal val linking: DeviceLinkingService,
  internal val trust: DeviceTrustService,
  internal val crypto: LibSignalMessagingProvider,
  private val transport: EncryptedTransport,
  private val accountDevices: suspend () -> List<AuthorizedAccountDevice>,
  internal val now: () -> Long = { System.currentTimeMillis() },
) {
  internal val mutex = Mutex()
  internal val invited = LinkedHashMap<String, AuthorizedAccountDevice>()
  internal var incoming: Pair<SignedLinkChallenge, AuthorizedAccountDevice>? = null
  internal val proofs = LinkedHashMap<DeviceId, Triple<SignedLinkChallenge, ByteArray, AuthorizedAccountDevice>>()
  internal val attempts = LinkedHashMap<DeviceId, Int>()
  // Volatile because approvedCode and decline read and write it without taking the mutex.
  @Volatile internal var approved: String? = null

  suspend fun candidates(): Result<List<LinkCandidate>> = result {
    trust.requirePrimary(crypto.deviceId)
    val own = trust.requireActive(crypto.deviceId).userId
    // Keeps only devices of the same user that are not this device, not revoked, not managers and
    // not already known to trust.
    accountDevices().filter { it.userId == own && it.deviceId != crypto.deviceId && it.status != DeviceStatus.REVOKED && !it.manageDevices && trust.device(it.deviceId) == null }.map { LinkCandidate(it.deviceId) }
  }
  // Lists candidates whose PROOF has arrived and whose challenge has not expired. It reads proofs
  // without the mutex.
  fun awaitingCode(): List<DeviceId> = proofs.filterValues { it.first.challenge.expiresAt > now() }.keys.toList()

  suspend fun invite(candidate: DeviceId): Result<Unit> = result {
    mutex.withLock {
      val device = accountDevice(candidate)
      require(!device.manageDevices && trust.device(candidate) == null)
      val challenge = linking.authorize(candidate, device.identityPublicKey, true).getOrThrow()
      // Drops any older invitation for the same candidate, so a PROOF carrying a stale challenge
      // id later fails with "Unknown invitation".
      invited.entries.removeAll { it.value.deviceId == candidate }
      invited[challenge.challenge.id] = device
      // A fresh invitation discards any earlier proof and resets the wrong-code counter.
      proofs.remove(candidate)
      attempts.remove(candidate)
      send(device, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = candidate, step = LinkStep.CHALLENGE, challenge = challenge))
    }
  }

  suspend fun confirm(candidate: DeviceId, typed: String): Result<Boolean> = result {
    mutex.withLock {
      val (challenge, proof, device) = proofs[candidate] ?: error("Nothing to confirm")
      require(challenge.challenge.expiresAt > now()) { "Invitation expired" }
      // Compares the expected code with the typed text, trimmed, using a constant-time byte
      // comparison.
      if (!MessageDigest.isEqual(code(challenge).encodeToByteArray(), typed.trim().encodeToByteArray())) {
        val count = (attempts[candidate] ?: 0) + 1
        attempts[candidate] = count
        // The third wrong code cancels the invitation entirely (count goes 1, 2, 3, then
        // everything is cleared), so the primary must invite again.
        if (count >= 3) {
          proofs.remove(candidate); invited.remove(challenge.challenge.id); attempts.remove(candidate)
        }
        return@withLock false
      }
      val current = accountDevice(candidate)
      // Re-reads the account's device list and rejects the link if the candidate's identity key
      // changed since the invitation was made.
      require(MessageDigest.isEqual(current.identityPublicKey, device.identityPublicKey))
      val time = Instant.fromEpochMilliseconds(now())
      val linked = Device(device.deviceId, device.userId, Platform.ANDROID, "Linked device", Base64.getEncoder().encodeToString(device.identityPublicKey), "", "", time, time, DeviceStatus.UNVERIFIED, DevicePermissions(false, false, true, false, false, false, false))
      val registry = linking.register(linked, challenge.challenge.id, proof, device.identityPublicKey, true).getOrThrow()
      // State is cleared only after register succeeds. If it throws, the proof stays and confirm
      // can be retried until the challenge expires.
      proofs.remove(candidate); attempts.remove(candidate); invited.remove(challenge.challenge.id)
      send(current, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = candidate, step = LinkStep.REGISTRY, registry = registry))
      true
    }
  }

  // Returns null once the stored challenge has expired, even though incoming itself is not cleared
  // until decline or a later step.
  fun incoming(): IncomingLinkRequest? = incoming?.takeIf { it.first.challenge.expiresAt > now() }?.let { IncomingLinkRequest(it.second.deviceId, code(it.first)) }
  suspend fun accept(): Result<Unit> = result {
    mutex.withLock {
      val (challenge, primary) = incoming ?: error("No link request")
      val current = accountDevice(primary.deviceId)
      // Accepts only if the sender still manages devices and its current key matches the primary
      // key inside the challenge.
      require(current.manageDevices && MessageDigest.isEqual(current.identityPublicKey, challenge.challenge.primaryKey))
      val proof = linking.prove(challenge, current.identityPublicKey, true).getOrThrow()
      send(current, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = primary.deviceId, step = LinkStep.PROOF, challenge = challenge, proof = proof))
      // Set only after the PROOF was sent. If sending throws, incoming is kept and accept can be
      // called again.
      approved = code(challenge); incoming = null
    }
  }
  fun approvedCode(): String? = approved
  fun decline() { incoming = null; approved = null }

  suspend fun receive(): Result<LinkReceipt> = result {
    var processed = 0
    var accepted = false
    transport.receive().forEach { wire ->
      val envelope = try { EncryptedEnvelope.decode(wire) } catch (_: IllegalArgumentException) { return@forEach }
      if (envelope.channel != EnvelopeChannel.LINK) return@forEach
      try {
        if (envelope.recipient != crypto.deviceId) throw SecurityException("Misrouted")
        val sender = accountDevice(envelope.sender)
        crypto.pinPeerIdentity(sender.deviceId, sender.identityPublicKey)
        var frame: LinkFrame? = null
        // The frame is taken only from inside the callback after its purpose, id, sender and
        // recipient match the envelope. The returned plaintext buffer is then zeroed. If the
        // callback never set frame, checkNotNull throws and the envelope is acknowledged as
        // failed.
        crypto.openOnce(sender.deviceId, envelope.id, envelope.ciphertext) { body ->
          val value = try { serviceJson.decodeFromString<LinkFrame>(body.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
          require(value.purpose == "saatva-link-frame-v1" && value.id == envelope.id && value.sender == envelope.sender && value.recipient == crypto.deviceId)
          frame = value
        }.fill(0)
        if (handle(sender, checkNotNull(frame))) accepted = true
      } catch (failure: CancellationException) {
        throw failure
      } catch (_: Exception) {
        // A frame that fails is still acknowledged and counted, so it does not stop the rest of the batch.
      }
      transport.acknowledge(envelope.id)
      processed++
    }
    LinkReceipt(processed, accepted)
  }

  // Each failed require or checkNotNull throws back into receive, where the frame is acknowledged
  // and dropped. Only REGISTRY reports true, which marks the receipt as accepted.
  internal suspend fun handle(sender: AuthorizedAccountDevice, frame: LinkFrame): Boolean = mutex.withLock {
    when (frame.step) {
      LinkStep.CHALLENGE -> {
        val signed = checkNotNull(frame.challenge)
        val challenge = signed.challenge
        require(sender.manageDevices && challenge.primary == sender.deviceId && challenge.candidate == crypto.deviceId)
        require(MessageDigest.isEqual(challenge.primaryKey, sender.identityPublicKey) && MessageDigest.isEqual(challenge.candidateKey, crypto.identityPublicKey()))
        require(challenge.expiresAt > now())
        // A newer valid challenge replaces any earlier pending one.
        incoming = signed to sender
        false
      }
      LinkStep.PROOF -> {
        val challenge = checkNotNull(frame.challenge)
        val proof = checkNotNull(frame.proof)
        val device = invited[challenge.challenge.id] ?: error("Unknown invitation")
        require(device.deviceId == sender.deviceId && MessageDigest.isEqual(device.identityPublicKey, sender.identityPublicKey))
        require(proof.size in 1..256 && challenge.challenge.expiresAt > now())
        // The proof is copied so later changes to the frame's array cannot alter the stored value.
        proofs[sender.deviceId] = Triple(challenge, proof.copyOf(), device)
        false
      }
      LinkStep.REGISTRY -> {
        require(sender.manageDevices)
        trust.importRegistry(checkNotNull(frame.registry), sender.identityPublicKey)
        // Clears the code shown after accept, because linking has finished on this side.
        approved = null
        true
      }
    }
  }

  internal suspend fun send(peer: AuthorizedAccountDevice, frame: LinkFrame) {
    crypto.pinPeerIdentity(peer.deviceId, peer.identityPublicKey)
    // When no session exists yet, one is built from a pre-key claimed from the transport before
    // sealing.
    if (!crypto.hasSession(peer.deviceId)) {
      val publication = transport.claimPreKey(peer.deviceId)
      LibSignalMessagingProvider.signedPublicMaterial(publication, peer.deviceId, peer.identityPublicKey)
      crypto.establishSession(peer.deviceId, publication)
    }
    val body = serviceJson.encodeToString(frame).encodeToByteArray()
    try {
      val sealed = crypto.sealOnce(peer.deviceId, frame.id, body)
      transport.submit(EncryptedEnvelope(frame.id, crypto.deviceId, peer.deviceId, sealed, EnvelopeChannel.LINK).encode())
    } finally { body.fill(0) }
  }

  internal suspend fun accountDevice(id: DeviceId): AuthorizedAccountDevice {
    val own = trust.requireActive(crypto.deviceId).userId
    // Requires exactly one match. Duplicate entries, a revoked device or a key that is not 33
    // bytes all count as not belonging to this account.
    return accountDevices().singleOrNull {
      it.deviceId == id && it.userId == own &&
        it.status != DeviceStatus.REVOKED && it.identityPublicKey.size == 33
    } ?: throw SecurityException("Not a device of this account")
  }

  companion object {
    /**
     * Both devices derive the same code from the challenge alone, so the user can compare them.
     */
    fun code(challenge: SignedLinkChallenge): String {
      val c = challenge.challenge
      val digest = MessageDigest.getInstance("SHA-256").digest(("saatva-link-code-v1\u0000" + c.id).encodeToByteArray() + c.nonce + c.primaryKey + c.candidateKey)
      // Takes the first four digest bytes as a big-endian int with the top bit masked so it is
      // never negative, then keeps the value mod 1,000,000. For example, bytes 0x80 00 00 2A give
      // 42, which is formatted as "000042".
      val value = ((digest[0].toInt() and 0x7F) shl 24 or ((digest[1].toInt() and 0xFF) shl 16) or ((digest[2].toInt() and 0xFF) shl 8) or (digest[3].toInt() and 0xFF)) % 1_000_000
      return "%06d".format(value)
    }
  }
}
