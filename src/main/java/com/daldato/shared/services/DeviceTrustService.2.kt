/*
 * Tracks which devices the local device knows and how far each is trusted, and enforces every
 * change to that view against a LocalServiceStore reached only through state.transaction blocks.
 * Trust comes from local or primary registration, from keys checked out of band, from trust on
 * first use, or from a three-step link: beginLink on the primary, signLink on the candidate, then
 * approveLink on the primary. Signed registry snapshots carry a primary's device list to its own
 * account's devices or to another account. Revocation bumps the account epoch, tombstones the
 * target and clears its queued data. The crypto provider supplies the identity key and signatures,
 * and wipeLocalSecrets runs whenever the local device ends up REVOKED.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.VerifiedAccountSession
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey

/**
 * The now clock returns milliseconds and is used for link challenge creation and expiry checks;
 * wipeLocalSecrets is always called after a state transaction has finished, never inside one.
 */
class DeviceTrustService(
    val localDevice: DeviceId,
    private val state: LocalServiceStore,
    private val crypto: LibSignalMessagingProvider,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val wipeLocalSecrets: () -> Unit,
) {
    // Every identity key and lifecycle signature taken from crypto must belong to localDevice, so
    // a mismatched provider is rejected at construction.
    init { require(localDevice == crypto.deviceId) }

    // Registering the same device again with the same account, ACTIVE status and identity key
    // changes nothing. A new device is accepted only while the account has no primary and no local
    // primary authorization. A missing user is created at epoch 1, so the session must then carry
    // epoch 1.
    internal fun registerAuthorizedLocal(device: Device, session: VerifiedAccountSession) = state.transaction {
            require(device.deviceId == localDevice && device.userId == session.accountId && session.grantedCapabilities.containsAll(requiredLocalCapabilities))
            val user = users[session.accountId] ?: User(session.accountId, 1L).also { users[session.accountId] = it }
            check(user.authorityEpoch == session.authorityEpoch) { "Stale account authorization" }
            val existing = devices[device.deviceId]
            if (existing != null) require(existing.userId == device.userId && existing.status == DeviceStatus.ACTIVE && publicIdentity(existing).contentEquals(publicIdentity(device))) { "Local device conflict" }
            else { require(user.primaryDevice == null && !user.localPrimaryAuthorized) { "Primary authorization already exists" }; devices[device.deviceId] = device; if (device.role == DeviceRole.PRIMARY) { user.primaryDevice = device.deviceId; user.localPrimaryAuthorized = true } }
        }

    // Refused once the account has an epochSecret; for the local device it also sets
    // localPrimaryAuthorized and bundled, so requirePrimary can pass afterwards.
    fun registerPrimary(device: Device): Long = state.transaction {
        require(device.role == DeviceRole.PRIMARY)
        val user = users.getOrPut(device.userId) { User(device.userId, 1L) }
        require(user.epochSecret == null) { "Account epoch is already initialized" }
        registerPrimaryUnchecked(device).also { if (device.deviceId == localDevice) { user.localPrimaryAuthorized = true; user.bundled = true } }
    }

    fun device(id: DeviceId): Device? = state.transaction { devices[id] }

    fun devices(): List<Device> = state.transaction { devices.values.toList() }

    // Unknown ids fail with IllegalStateException from checkNotNull, while known but non-ACTIVE
    // devices fail with SecurityException.
    fun requireActive(id: DeviceId): Device = checkNotNull(device(id)) { "Unknown device" }
        .also { if (it.status != DeviceStatus.ACTIVE) throw SecurityException("Device not active") }

    // Only the local device can act as primary: it must be ACTIVE, have role PRIMARY, be recorded
    // as the user's primaryDevice and have localPrimaryAuthorized set. users.getValue throws if
    // the account has no user record.
    fun requirePrimary(actor: DeviceId) {
        check(actor == localDevice) { "Local primary authorization required" }
        val d = requireActive(actor)
        state.transaction {
            val u = users.getValue(d.userId)
            check(u.primaryDevice == actor && u.localPrimaryAuthorized && d.role == DeviceRole.PRIMARY) { "Primary authorization required" }
        }
    }

    // An unknown id gives a null status, which is not in the set, so the result is false.
    fun canReceive(id: DeviceId): Boolean = device(id)?.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE, DeviceStatus.TRUSTED)

    // TRUSTED devices may receive but not sync: only VERIFIED or ACTIVE devices with syncHistory
    // permission in the local device's own account pass.
    fun requireSync(id: DeviceId): Device {
        val d = checkNotNull(device(id)); check(d.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE) && d.permissions.syncHistory) { "Sync not authorized" }; check(d.userId == checkNotNull(device(localDevice)).userId) { "Cross-account sync denied" }; return d
    }

    // Keys are compared with MessageDigest.isEqual against one verified outside this service. The
    // incoming status decides the outcome: ACTIVE becomes TRUSTED, anything else is stored
    // unchanged, and only VERIFIED also records the trusted key and drops outbox messages queued
    // for that peer.
    fun approvePeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        requirePrimary(actor)
        require(peer.deviceId != localDevice && MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey))
        state.transaction { check(users[peer.userId]?.purged != true) { "Account is purged" }; devices[peer.deviceId] = peer.copy(status = if (peer.status == DeviceStatus.ACTIVE) DeviceStatus.TRUSTED else peer.status); if (peer.status == DeviceStatus.VERIFIED) { trustedIdentityKeys[peer.deviceId.value] = peer.identityKeyPublic; outboxMessages.removeAll { it.intendedRecipient == peer.deviceId } } }
    }

    // Applies only to devices of other accounts. A missing user is created at epoch 0. Repeating
    // the call for an already VERIFIED device with the same key is accepted, while any other
    // existing record is a conflict.
    fun verifyPeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        require(actor == localDevice)
        val own = requireActive(actor)
        require(
            peer.userId != own.userId && peer.deviceId != actor &&
                java.security.MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey),
        )
        state.transaction {
            val user = users.getOrPut(peer.userId) { User(peer.userId, 0L) }
            check(!user.purged && peer.deviceId !in user.tombstonedDevices) { "Peer is tombstoned" }
            val current = devices[peer.deviceId]
            check(current == null || (current.status == DeviceStatus.VERIFIED && publicIdentity(current).contentEquals(publicIdentity(peer)))) { "Peer conflict" }
            devices[peer.deviceId] = peer.copy(status = DeviceStatus.VERIFIED)
            trustedIdentityKeys[peer.deviceId.value] = peer.identityKeyPublic
        }
    }

    // Shares verifyPeer's checks but accepts only a device with no record at all, and stores it as
    // PROVED_BY_PEER rather than VERIFIED.
    fun trustPeerOnFirstUse(actor: DeviceId, peer: Device, discoveredKey: ByteArray) {
        require(actor == localDevice)
        val own = requireActive(actor)
        require(
            peer.userId != own.userId && peer.deviceId != actor &&
                java.security.MessageDigest.isEqual(publicIdentity(peer), discoveredKey),
        )
        state.transaction {
            val user = users.getOrPut(peer.userId) { User(peer.userId, 0L) }
            check(!user.purged && peer.deviceId !in user.tombstonedDevices) { "Peer is tombstoned" }
            check(devices[peer.deviceId] == null) { "Peer already exists" }
            devices[peer.deviceId] = peer.copy(status = DeviceStatus.PROVED_BY_PEER)
            trustedIdentityKeys[peer.deviceId.value] = peer.identityKeyPublic
        }
    }

    // Because of short-circuiting, the id is taken out of daggerPending only for a known device
    // that is not REVOKED; only then does the status become PROVED_BY_PEER. Unknown ids are
    // ignored.
    internal fun provedPeerMessage(id: DeviceId) = state.transaction {
        devices[id]?.let { if (it.status != DeviceStatus.REVOKED && daggerPending.remove(id)) devices[id] = it.copy(status = DeviceStatus.PROVED_BY_PEER) }
    }

    // The candidate key must be 33 bytes. The challenge is signed over its serviceJson encoding
    // and stored in both challenge maps under its random UUID, so approveLink later uses the
    // stored copy.
    fun beginLink(actor: DeviceId, candidate: DeviceId, publicKey: ByteArray): SignedLinkChallenge {
        requirePrimary(actor)
        require(candidate != actor && publicKey.size == 33)
        // Challenges are valid for five minutes from creation.
        val createdAt = now()
        // addExact throws on overflow instead of wrapping; for example, createdAt 1000 gives
        // expiresAt 301000.
        val challenge = LinkChallenge(id = UUID.randomUUID().toString(), primary = actor, candidate = candidate, primaryKey = crypto.identityPublicKey(), candidateKey = publicKey.copyOf(), nonce = ByteArray(32).also(SecureRandom()::nextBytes), createdAt = createdAt, expiresAt = Math.addExact(createdAt, 300_000L))
        return SignedLinkChallenge(challenge, crypto.signLifecycleStatement(serviceJson.encodeToString(challenge).encodeToByteArray())).also { state.transaction { linkChallenges[challenge.id] = challenge; signedLinkChallenges[challenge.id] = it } }
    }

    // Runs on the candidate, which must be the challenge's candidate and hold the challenge's
    // candidate key. It checks the primary's signature over the same serviceJson encoding and then
    // signs those bytes itself, so both sides must encode the challenge to identical bytes.
    fun signLink(challenge: SignedLinkChallenge, externallyVerifiedPrimaryKey: ByteArray): ByteArray { val c = challenge.challenge; validateChallenge(c); require(c.candidate == localDevice && MessageDigest.isEqual(c.candidateKey, crypto.identityPublicKey()) && MessageDigest.isEqual(c.primaryKey, externallyVerifiedPrimaryKey)); check(org.signal.libsignal.protocol.IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(serviceJson.encodeToString(c).encodeToByteArray(), challenge.signature)); return crypto.signLifecycleStatement(serviceJson.encodeToString(c).encodeToByteArray()) }

    // The challenge is looked up by id in the stored signed challenges, not taken from the caller.
    // linkConsumed.add returns false for an id seen before, so each challenge passes at most once.
    // On success the candidate is registered, its key is stored Base64-encoded and the challenge
    // is removed from both maps.
    fun approveLink(actor: DeviceId, candidate: Device, id: String, candidateSignature: ByteArray, externallyVerifiedCandidateKey: ByteArray) { requirePrimary(actor); state.transaction { check(users[candidate.userId]?.purged != true) { "Account is purged" }; val signed = checkNotNull(signedLinkChallenges[id]); val c = signed.challenge; validateChallenge(c); check(c.primary == actor && c.candidate == candidate.deviceId && MessageDigest.isEqual(publicIdentity(candidate), externallyVerifiedCandidateKey) && MessageDigest.isEqual(c.candidateKey, externallyVerifiedCandidateKey) && linkConsumed.add(id) && org.signal.libsignal.protocol.IdentityKey(externallyVerifiedCandidateKey).publicKey.verifySignature(serviceJson.encodeToString(c).encodeToByteArray(), candidateSignature)) { "Invalid link response" }; registerPeerUnchecked(candidate); trustedIdentityKeys[candidate.deviceId.value] = Base64.getEncoder().encodeToString(externallyVerifiedCandidateKey); signedLinkChallenges.remove(id); linkChallenges.remove(id) } }

    // The snapshot holds the purpose tag, the actor's user id, the actor as primary, the user's
    // current authority epoch and only that user's devices. The encoded bytes are signed with the
    // local identity key.
    fun exportRegistry(actor: DeviceId): SignedDeviceRegistry { requirePrimary(actor); val bytes = state.transaction { val user = users.getOrPut(checkNotNull(devices[actor]).userId) { User(devices.getValue(actor).userId, 1L) }; val snapshot = RegistrySnapshot("saatva-device-registry-v1", devices[actor]!!.userId, actor.value, user.authorityEpoch, devices.values.filter { it.userId == user.userId }); serviceJson.encodeToString(snapshot).encodeToByteArray() }; return SignedDeviceRegistry(bytes, crypto.signLifecycleStatement(bytes)) }

    // Accepts a registry only from another account's known primary that has manageDevices and
    // passes canReceive. Payloads over 32768 bytes are refused, and the signature is checked with
    // the primary's stored key. registryImports holds the Base64 of the exact bytes, so a replayed
    // payload fails, and an epoch below acknowledgedAuthorityEpoch is refused. Revoked entries go
    // into daggerPending, and their sessions are deleted after the transaction.
    fun importPeerRegistry(actor: DeviceId, primaryId: DeviceId, signed: SignedDeviceRegistry) { requirePrimary(actor); val primary = checkNotNull(device(primaryId)); val local = device(localDevice); require(primary.userId != local?.userId && primary.permissions.manageDevices && canReceive(primaryId) && signed.bytes.size <= 32 * 1024 && org.signal.libsignal.protocol.IdentityKey(publicIdentity(primary)).publicKey.verifySignature(signed.bytes, signed.signature)); val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }; require(snapshot.purpose == "saatva-device-registry-v1" && snapshot.primary == primaryId.value && snapshot.devices.size in 1..64 && snapshot.devices.all { it.userId == primary.userId } && snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size && snapshot.devices.single { it.deviceId == primaryId }.identityKeyPublic == primary.identityKeyPublic); state.transaction { require(registryImports.add(Base64.getEncoder().encodeToString(signed.bytes))); check(users.getValue(primary.userId).let { it.acknowledgedAuthorityEpoch <= snapshot.epoch }); snapshot.devices.forEach { devices[it.deviceId] = it; if (it.status == DeviceStatus.REVOKED) daggerPending.add(it.deviceId) }; users.getValue(primary.userId).acknowledgedAuthorityEpoch = snapshot.epoch }; devices().filter { it.userId == primary.userId && it.status == DeviceStatus.REVOKED }.forEach { crypto.deleteSession(it.deviceId) } }

    fun importRegistry(signed: SignedDeviceRegistry, externallyVerifiedPrimaryKey: ByteArray) {
        // The size limit is applied before any signature check or decoding.
        require(signed.bytes.size <= 32 * 1024)
        check(org.signal.libsignal.protocol.IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(signed.bytes, signed.signature))
        // Any decoding failure is reported as IllegalArgumentException, so callers see one error
        // type for bad payloads.
        val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
        require(snapshot.purpose == "saatva-device-registry-v1" && snapshot.devices.size in 1..64)
        // single throws unless the named primary appears exactly once, and its key must match the
        // key verified outside this service.
        val primary = snapshot.devices.single { it.deviceId.value == snapshot.primary }
        require(MessageDigest.isEqual(publicIdentity(primary), externallyVerifiedPrimaryKey))
        // The local device must also appear exactly once, with this device's own identity key and
        // the primary's account.
        val own = snapshot.devices.single { it.deviceId == localDevice }
        require(MessageDigest.isEqual(publicIdentity(own), crypto.identityPublicKey()) && own.userId == primary.userId)
        require(snapshot.devices.all { it.userId == primary.userId } && snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size)
        // Epochs may not go backwards, and a tombstoned device may come back only as REVOKED. A
        // snapshot that leaves out a locally ACTIVE device of the account is refused. A known
        // device may change key only when its new entry is REVOKED. Revoked entries are
        // tombstoned, lose their trusted key and enter daggerPending.
        state.transaction { val user = users.getOrPut(primary.userId) { User(primary.userId, snapshot.epoch) }; check(user.acknowledgedAuthorityEpoch <= snapshot.epoch && !user.purged && snapshot.devices.none { it.deviceId in user.tombstonedDevices && it.status != DeviceStatus.REVOKED }); user.authorityEpoch = snapshot.epoch; check(devices.values.none { it.userId == primary.userId && it.status == DeviceStatus.ACTIVE && it.deviceId !in snapshot.devices.map(Device::deviceId).toSet() }); snapshot.devices.forEach { require(devices[it.deviceId]?.let { existing -> MessageDigest.isEqual(publicIdentity(existing), publicIdentity(it)) } != false || it.status == DeviceStatus.REVOKED); devices[it.deviceId] = it; if (it.status == DeviceStatus.REVOKED) { user.tombstonedDevices.add(it.deviceId); trustedIdentityKeys.remove(it.deviceId.value); daggerPending.add(it.deviceId) } }; user.acknowledgedAuthorityEpoch = snapshot.epoch }
        // Runs after the transaction, so the stored REVOKED status exists before the wipe.
        if (own.status == DeviceStatus.REVOKED) wipeLocalSecrets()
    }

    // A device may revoke itself while ACTIVE, but revoking others needs primary rights, and the
    // primary itself can never be a target. The epoch is incremented before it is recorded, so
    // epoch 3 stores 4 in pendingRevocations, and getOrPut keeps the first value on repeats.
    // Outside the transaction, a remote target's session is deleted, or local secrets are wiped
    // when the target is this device.
    fun revoke(actor: DeviceId, target: DeviceId) { require(actor == localDevice); if (actor != target) requirePrimary(actor) else requireActive(actor); state.transaction { val u = users.getValue(devices.getValue(actor).userId); require(target != u.primaryDevice); u.authorityEpoch++; u.tombstonedDevices.add(target); u.pendingRevocations.getOrPut(target) { u.authorityEpoch }; devices[target] = devices.getValue(target).copy(status = DeviceStatus.REVOKED); trustedIdentityKeys.remove(target.value); removeLinkedAttachments(target); outboxMessages.removeAll { it.intendedRecipient == target }; outboxTransfers.remove(target); daggerPending.add(target); if (u.isSingleDevice) u.purged = true; requireCurrentEpoch(u) }; if (target != localDevice) crypto.deleteSession(target) else wipeLocalSecrets() }

    // Calls the wipe again whenever the stored local record is REVOKED and does nothing otherwise.
    fun resumeLocalWipe() { if (device(localDevice)?.status == DeviceStatus.REVOKED) wipeLocalSecrets() }

    // Returns 0 for a rejected acknowledgement, otherwise the new generation. A root in neither
    // acknowledgedRoots nor acknowledgedSyncRoots is recorded in acknowledgedSyncRoots; a root
    // already in acknowledgedSyncRoots but not acknowledgedRoots is rejected.
    internal fun acknowledgeSync(target: DeviceId, root: String): Long = state.transaction {
        val tx = transactions[root]
        if (tx == null || (root !in acknowledgedRoots && !acknowledgedSyncRoots.add(root))) 0L
        else {
            val current = checkNotNull(devices[localDevice]); val targetUser = checkNotNull(devices[target]).userId
            if (targetUser != current.userId) 0L
            else {
                val u = users.getValue(targetUser)
                // Generations are counted per target and per authority epoch, starting at 0. A
                // first transaction with baseGeneration 0 stores and returns 1, and the next one
                // must carry baseGeneration 1.
                val expected = u.recoverySegments.getOrPut(target) { mutableMapOf() }.getOrPut(u.authorityEpoch) { 0L }
                if (tx.intendedRecipient != target || tx.baseGeneration != expected) 0L
                else { u.recoverySegments.getValue(target)[u.authorityEpoch] = expected + 1; recovery.getOrPut(target) { mutableListOf() }.add(tx); expected + 1 }
            }
        }
    }

    // Returns true or throws. Changes to another account's device are kept only as PROVED_BY_PEER
    // and never as REVOKED. Changes to the own account's devices must come from the ACTIVE,
    // locally authorized primary and carry the current authority epoch. In both branches an
    // existing device must keep its identity key.
    internal fun applyDeviceDelta(origin: DeviceId, device: Device): Boolean {
        requireActive(origin)
        val own = state.transaction { device.userId == devices.getValue(origin).userId }
        if (!own) return state.transaction { require(timestamps[device.userId] == null && device.deviceId !in tombstones && device.status != DeviceStatus.REVOKED); devices[device.deviceId]?.let { require(publicIdentity(it).contentEquals(publicIdentity(device))) }; devices[device.deviceId] = device.copy(status = DeviceStatus.PROVED_BY_PEER); true }
        state.transaction { val u = users.getValue(device.userId); check(origin == u.primaryDevice && u.localPrimaryAuthorized) { "Primary acknowledgement required" }; val p = devices.getValue(origin); check(p.status == DeviceStatus.ACTIVE && device.epoch == u.authorityEpoch) { "Stale account authority" }; check(device.deviceId !in u.tombstonedDevices); devices[device.deviceId]?.let { require(publicIdentity(it).contentEquals(publicIdentity(device))) }; devices[device.deviceId] = device; if (device.status == DeviceStatus.REVOKED) u.tombstonedDevices.add(device.deviceId) }
        // A delta that revokes this device wipes local secrets once the transaction has stored it.
        if (device.deviceId == localDevice && device.status == DeviceStatus.REVOKED) wipeLocalSecrets()
        return true
    }

    private fun validateChallenge(c: LinkChallenge) {
        require(c.purpose == "saatva-device-link-v1" && c.nonce.size == 32 && c.primaryKey.size == 33 && c.candidateKey.size == 33)
        val current = now()
        // Both bounds are inclusive: a challenge created at 1000 and expiring at 301000 is
        // accepted at 301000 and refused at 301001. A window longer than 300000 ms is refused even
        // if the current time falls inside it.
        require(current in c.createdAt..c.expiresAt && c.expiresAt - c.createdAt <= 300_000)
    }

    companion object {
        /**
         * Strings longer than 128 characters are refused before decoding, and the Base64 decoder
         * throws IllegalArgumentException for malformed input.
         */
        fun publicIdentity(device: Device): ByteArray { require(device.identityKeyPublic.length <= 128); return Base64.getDecoder().decode(device.identityKeyPublic) }
    }
}
