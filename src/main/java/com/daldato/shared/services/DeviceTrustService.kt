/*
 * Keeps the local record of devices and their trust status, and decides which devices may act as
 * primary, receive, sync or be linked. Public methods check the caller and the inputs, then pass a
 * small action object to state.transaction. Work outside the store, such as deleting a session or
 * wiping local secrets, runs only after that transaction returns. Linking takes three steps:
 * beginLink on the primary signs a challenge, signLink on the candidate checks that signature and
 * countersigns, and approveLink on the primary finishes the link. Registries move between devices
 * as signed JSON snapshots, which the two import methods check.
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
 * The local device registry: who may send, receive, sync and manage devices. The state changes
 * themselves are the small action classes, each run inside one state transaction.
 */
class DeviceTrustService(
    val localDevice: DeviceId,
    private val state: LocalServiceStore,
    internal val crypto: LibSignalMessagingProvider,
    internal val now: () -> Long = { System.currentTimeMillis() },
    private val wipeLocalSecrets: () -> Unit,
) {
    // The service and its crypto provider must describe the same device, because the keys and
    // signatures from crypto are used as this device's own; otherwise construction throws
    // IllegalArgumentException.
    init { require(localDevice == crypto.deviceId) }

    internal fun registerAuthorizedLocal(device: Device, session: VerifiedAccountSession) =
        state.transaction(RegisterAuthorizedLocalAction(session, this, device))

    fun registerPrimary(device: Device): Long = state.transaction(RegisterPrimaryAction(device, this))

    fun device(id: DeviceId): Device? = state.transaction(DeviceLookup(id))

    fun devices(): List<Device> = state.transaction(DevicesList)

    // Throws IllegalStateException for an unknown id and SecurityException for any status other
    // than ACTIVE, so VERIFIED or TRUSTED devices are rejected here.
    fun requireActive(id: DeviceId): Device = checkNotNull(device(id)) { "Unknown device" }
        .also { if (it.status != DeviceStatus.ACTIVE) throw SecurityException("Device not active") }

    fun requirePrimary(actor: DeviceId) {
        // Primary authority is only exercised by the local device itself, and it must be ACTIVE
        // before RequirePrimaryAction runs.
        check(actor == localDevice) { "Local primary authorization required" }
        val d = requireActive(actor)
        state.transaction(RequirePrimaryAction(actor, d))
    }

    // An unknown id gives a null status, which is not in the set, so the result is false; REVOKED
    // and any other status also give false.
    fun canReceive(id: DeviceId): Boolean = device(id)?.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE, DeviceStatus.TRUSTED)

    fun requireSync(id: DeviceId): Device {
        // Sync needs VERIFIED or ACTIVE (TRUSTED is not enough) plus the syncHistory permission,
        // and the device must belong to the local device's user; a missing local record also
        // fails.
        val d = checkNotNull(device(id)); check(d.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE) && d.permissions.syncHistory) { "Sync not authorized" }; check(d.userId == checkNotNull(device(localDevice)).userId) { "Cross-account sync denied" }; return d
    }

    fun approvePeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        requirePrimary(actor)
        // The peer's stored key must equal a key the caller confirmed out of band, compared in
        // constant time, and the local device cannot approve itself.
        require(peer.deviceId != localDevice && MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey))
        state.transaction(ApprovePeerUpdate(peer))
    }

    fun verifyPeer(actor: DeviceId, peer: Device, externallyVerifiedKey: ByteArray) {
        require(actor == localDevice)
        val own = requireActive(actor)
        // Only devices of another user can be verified here; MessageDigest.isEqual keeps the
        // comparison time from revealing how many leading bytes match.
        require(peer.userId != own.userId && peer.deviceId != actor && MessageDigest.isEqual(publicIdentity(peer), externallyVerifiedKey))
        state.transaction(VerifyPeerAction(peer))
    }

    // Runs the same checks as verifyPeer, but the key was only discovered and not confirmed
    // externally, so the resulting status is TRUSTED instead of VERIFIED.
    fun trustPeerOnFirstUse(actor: DeviceId, peer: Device, discoveredKey: ByteArray) {
        require(actor == localDevice)
        val own = requireActive(actor)
        require(peer.userId != own.userId && peer.deviceId != actor && MessageDigest.isEqual(publicIdentity(peer), discoveredKey))
        state.transaction(TrustPeerOnFirstUseAction(peer))
    }

    internal fun provedPeerMessage(id: DeviceId) = state.transaction(ProvedPeerMessageAction(id))

    fun beginLink(actor: DeviceId, candidate: DeviceId, publicKey: ByteArray): SignedLinkChallenge {
        requirePrimary(actor)
        // A candidate key of 33 bytes matches the size that validateChallenge later demands of
        // both keys.
        require(candidate != actor && publicKey.size == 33)
        // Challenges are valid for five minutes from creation.
        val challenge = now().let { createdAt -> LinkChallenge(id = UUID.randomUUID().toString(), primary = actor, candidate = candidate, primaryKey = crypto.identityPublicKey(), candidateKey = publicKey.copyOf(), nonce = ByteArray(32).also(SecureRandom()::nextBytes), createdAt = createdAt, expiresAt = Math.addExact(createdAt, 300_000L)) }
        // The signature covers the serviceJson encoding of the challenge, so signLink must
        // reproduce exactly that encoding; the pending challenge is stored only after signing
        // succeeds.
        return SignedLinkChallenge(challenge, crypto.signLifecycleStatement(serviceJson.encodeToString(challenge).encodeToByteArray()))
            .also { state.transaction(BeginLinkUpdate(candidate, challenge, it, this)) }
    }

    // Runs on the candidate. The challenge must be inside its time window, must name this device
    // with this device's own key, and must name the primary key the caller verified. The primary's
    // signature over the same JSON must check out (IllegalStateException otherwise) before this
    // device returns its own signature over that JSON for approveLink.
    fun signLink(challenge: SignedLinkChallenge, externallyVerifiedPrimaryKey: ByteArray): ByteArray { val c = challenge.challenge; validateChallenge(c); require(c.candidate == localDevice && MessageDigest.isEqual(c.candidateKey, crypto.identityPublicKey()) && MessageDigest.isEqual(c.primaryKey, externallyVerifiedPrimaryKey)); check(IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(serviceJson.encodeToString(c).encodeToByteArray(), challenge.signature)); return crypto.signLifecycleStatement(serviceJson.encodeToString(c).encodeToByteArray()) }

    fun approveLink(actor: DeviceId, candidate: Device, id: String, candidateSignature: ByteArray, externallyVerifiedCandidateKey: ByteArray): Long {
        requirePrimary(actor)
        // Only the primary check runs here; the challenge id, the candidate's signature and its
        // verified key all go to ApproveLinkUpdate in one transaction.
        return state.transaction(ApproveLinkUpdate(id, this, candidate, actor, externallyVerifiedCandidateKey, candidateSignature))
    }

    fun exportRegistry(actor: DeviceId): SignedDeviceRegistry {
        requirePrimary(actor)
        // The bytes are built inside a transaction, so the export reflects one consistent state;
        // they are then signed with the local identity, so importRegistry on another device can
        // check them against this primary's key.
        val bytes = state.transaction { it.exportRegistryBytes(actor) }
        return SignedDeviceRegistry(bytes, crypto.signLifecycleStatement(bytes))
    }

    // Sessions of revoked devices are deleted only after the transaction has run.
    fun importPeerRegistry(actor: DeviceId, primaryId: DeviceId, signed: SignedDeviceRegistry) { requirePrimary(actor); val primary = checkNotNull(device(primaryId)); val local = device(localDevice); require(primary.userId != local?.userId && primary.permissions.manageDevices && canReceive(primaryId) && signed.bytes.size <= 32 * 1024 && IdentityKey(publicIdentity(primary)).publicKey.verifySignature(signed.bytes, signed.signature)); val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }; require(snapshot.purpose == "saatva-device-registry-v1" && snapshot.primary == primaryId.value && snapshot.devices.size in 1..64 && snapshot.devices.all { it.userId == primary.userId } && snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size && snapshot.devices.single { it.deviceId == primaryId }.identityKeyPublic == primary.identityKeyPublic); state.transaction(ImportPeerRegistryAction(snapshot, primaryId, signed, primary)); devices().filter { it.userId == primary.userId && it.status == DeviceStatus.REVOKED }.forEach { crypto.deleteSession(it.deviceId) } }

    fun importRegistry(signed: SignedDeviceRegistry, externallyVerifiedPrimaryKey: ByteArray) {
        // A 32 KiB cap on the signed bytes bounds the cost of signature checking and JSON parsing.
        require(signed.bytes.size <= 32 * 1024)
        // The signature is checked against the externally verified key before any parsing, so
        // unsigned input never reaches the decoder.
        check(IdentityKey(externallyVerifiedPrimaryKey).publicKey.verifySignature(signed.bytes, signed.signature))
        // Any decode failure is rethrown as IllegalArgumentException with a generic message, which
        // hides the parser's details.
        val snapshot = try { serviceJson.decodeFromString<RegistrySnapshot>(signed.bytes.decodeToString()) } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
        // The purpose tag stops a signed link challenge or another signed statement from being
        // accepted as a registry; a snapshot must list 1 to 64 devices.
        require(snapshot.purpose == "saatva-device-registry-v1" && snapshot.devices.size in 1..64)
        // single throws if the named primary is missing or appears twice.
        val primary = snapshot.devices.single { it.deviceId.value == snapshot.primary }
        require(MessageDigest.isEqual(publicIdentity(primary), externallyVerifiedPrimaryKey))
        // The snapshot must list this device exactly once, with this device's own identity key and
        // under the primary's user.
        val own = snapshot.devices.single { it.deviceId == localDevice }
        require(MessageDigest.isEqual(publicIdentity(own), crypto.identityPublicKey()) && own.userId == primary.userId)
        // For example, two entries with the same id give a distinct count of 1 against a size of
        // 2, so the snapshot is rejected.
        require(snapshot.devices.all { it.userId == primary.userId } && snapshot.devices.map { it.deviceId }.distinct().size == snapshot.devices.size)
        state.transaction(ImportRegistryAction(snapshot, primary))
        // The wipe runs only after the REVOKED status is committed, so resumeLocalWipe can repeat
        // it if the process stops first.
        if (own.status == DeviceStatus.REVOKED) wipeLocalSecrets()
    }

    // Session deletion or the local wipe runs after the transaction.
    fun revoke(actor: DeviceId, target: DeviceId): Long {
        // A device may revoke itself while merely ACTIVE; revoking any other device needs primary
        // authority.
        require(actor == localDevice); if (actor != target) requirePrimary(actor) else requireActive(actor)
        // The store change commits first; only then is the target's session deleted or, on
        // self-revocation, the local secrets wiped.
        return state.transaction(RevokeAction(target, actor)).also { if (target != localDevice) crypto.deleteSession(target) else wipeLocalSecrets() }
    }

    // Repeats the wipe whenever the stored status is already REVOKED, which covers a stop between
    // the revoke transaction and the wipe.
    fun resumeLocalWipe() { if (device(localDevice)?.status == DeviceStatus.REVOKED) wipeLocalSecrets() }

    // A sync acknowledgement from a verified device of this account promotes it to ACTIVE.
    internal fun acknowledgeSync(target: DeviceId, root: String) = state.transaction { s ->
        s.syncAcknowledgements[target.value] = root
        val own = s.devices[localDevice.value]
        val d = s.devices[target.value]
        // Only VERIFIED devices are promoted; TRUSTED, ACTIVE and REVOKED records are left
        // unchanged.
        if (d != null && own != null && d.userId == own.userId && d.status == DeviceStatus.VERIFIED) s.devices[target.value] = d.copy(status = DeviceStatus.ACTIVE)
    }

    internal fun applyDeviceDelta(origin: DeviceId, device: Device): Boolean {
        // The origin must be ACTIVE before any delta from it is applied.
        requireActive(origin)
        val own = state.transaction(DeviceDeltaOwnCheck(origin, device))
        // DeviceDeltaOwnCheck decides between replacing the record and inserting it; a replacement
        // always reports true, while an insert returns the result of its own action.
        val applied = if (own) { state.transaction(DeviceDeltaReplace(device, origin, this)); true } else state.transaction(DeviceDeltaInsert(device, this))
        // If the delta revoked this device, the local wipe follows the committed change.
        if (device.deviceId == localDevice && device(localDevice)?.status == DeviceStatus.REVOKED) wipeLocalSecrets()
        return applied
    }

    internal fun validateChallenge(c: LinkChallenge) {
        // The purpose tag, the 32-byte nonce and the 33-byte keys are checked before the time
        // window.
        require(c.purpose == "saatva-device-link-v1" && c.nonce.size == 32 && c.primaryKey.size == 33 && c.candidateKey.size == 33)
        val current = now()
        // Both bounds are inclusive: createdAt 1_000_000 and expiresAt 1_300_000 accept now() from
        // 1_000_000 to 1_300_000. A challenge that claims a span longer than 300_000 ms is
        // rejected even when now falls inside it.
        require(current in c.createdAt..c.expiresAt && c.expiresAt - c.createdAt <= 300_000)
    }

    companion object {
        /**
         * Caps the Base64 text at 128 characters before decoding; invalid Base64 makes the decoder
         * throw IllegalArgumentException.
         */
        fun publicIdentity(device: Device): ByteArray { require(device.identityKeyPublic.length <= 128); return Base64.getDecoder().decode(device.identityKeyPublic) }
    }
}
