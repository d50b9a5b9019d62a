/*
 * Turns a discovered account into local state. add trusts the account's advertised devices, makes
 * sure a contact and a 1:1 conversation exist, and returns that conversation's id. synchronize
 * walks every 1:1 conversation, can refresh device trust from a roster, and keeps the caller's
 * peer map pointing at one receivable device per conversation. Both rely on trustDevices, which
 * never alters a device already known under a different account or key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import java.util.Base64
import java.util.UUID
import kotlinx.datetime.Instant

/**
 * The release counterpart of the development peer list: discovered accounts become a contact and a
 * 1:1 conversation, and their authorized devices are trusted on first use.
 */
object ProductionPeerDirectory {
    /**
     * The owner device must be active, and the account must be another user's with at least one
     * device, or require throws. Calling add again is harmless: the contact and conversation are
     * only created when missing, otherwise the peer's device list is refreshed.
     */
    suspend fun add(
        discovery: ApplicationServices,
        owner: DeviceId,
        account: UserId,
        devices: List<DeviceEndpoint>,
        displayName: String,
        now: Long,
    ): ConversationId {
        val self = discovery.trust.requireActive(owner).userId
        require(account != self && devices.isNotEmpty())
        discovery.provisionDiscoveredPeer(account, now)
        trustDevices(discovery, owner, account, devices, now)
        val timestamp = Instant.fromEpochMilliseconds(now)
        val contactId = ContactId(account.value)
        // Contact ids reuse the account's user id string, so there is one contact per account.
        if (discovery.repositories.getById(contactId).getOrThrow() == null) {
            discovery.repositories.insert(Contact(contactId, self, account, null, displayName, null, timestamp, ContactSource.MANUAL, blocked = false, favorite = false)).getOrThrow()
        }
        // One conversation per pair of accounts, named the same on both sides.
        val id = ConversationId(UUID.nameUUIDFromBytes(listOf(self.value, account.value).sorted().joinToString(":").encodeToByteArray()).toString())
        // Only the account's devices that trust reports as able to receive are listed, so this may
        // be empty.
        val receivers = discovery.trust.devices().filter { it.userId == account && discovery.trust.canReceive(it.deviceId) }.map { it.deviceId }
        // The id is a name-based UUID of both user ids, sorted and joined with a colon. For users
        // "b" and "a", both sides hash "a:b" and find the same row here.
        val conversation = discovery.repositories.getById(id).getOrThrow()
        if (conversation == null) {
            discovery.repositories.insert(Conversation(id, ConversationType.ONE_TO_ONE, null, null, timestamp, timestamp, owner,
                listOf(Participant(self, listOf(owner), ParticipantRole.MEMBER, timestamp, null), Participant(account, receivers, ParticipantRole.MEMBER, timestamp, null)),
                ConversationSettings(), null, 0, false, false)).getOrThrow()
        } else {
            // The existing conversation keeps its other fields; only the peer's participant entry
            // gets the current receivers.
            discovery.repositories.update(conversation.copy(participants = conversation.participants.map { if (it.userId == account) it.copy(deviceIds = receivers) else it })).getOrThrow()
        }
        return id
    }

    /**
     * The peer of each 1:1 conversation is the first participant that is not this account;
     * conversations without one are skipped.
     */
    suspend fun synchronize(
        app: ApplicationServices,
        owner: DeviceId,
        transport: EncryptedTransport,
        peers: MutableMap<ConversationId, PeerEndpoint>,
        roster: (suspend (UserId) -> List<DeviceEndpoint>)?,
        changed: () -> Unit,
    ) {
        val self = app.trust.requireActive(owner).userId
        for (conversation in app.repositories.getAll().getOrThrow().filter { it.type == ConversationType.ONE_TO_ONE }) {
            val account = conversation.participants.firstOrNull { it.userId != self }?.userId ?: continue
            // A roster lookup that fails or returns an empty list is ignored, and the existing
            // trust stays as it is.
            if (roster != null) runCatching { roster(account) }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { trustDevices(app, owner, account, it, System.currentTimeMillis()) }
            // Takes the receivable device linked earliest. If there is none, the map's entry for
            // this conversation is left untouched.
            val device = app.trust.devices().filter { it.userId == account && app.trust.canReceive(it.deviceId) }.minByOrNull { it.linkedAt } ?: continue
            val key = DeviceTrustService.publicIdentity(device)
            val previous = peers[conversation.conversationId]
            // changed fires only when the device or its identity key differs from the stored
            // entry.
            if (previous?.deviceId == device.deviceId && previous.identityPublicKey.contentEquals(key)) continue
            peers[conversation.conversationId] = PeerEndpoint(account, device.deviceId, key)
            changed()
        }
    }

    private suspend fun trustDevices(app: ApplicationServices, owner: DeviceId, account: UserId, devices: List<DeviceEndpoint>, now: Long) {
        val timestamp = Instant.fromEpochMilliseconds(now)
        devices.forEach { endpoint ->
            val known = app.trust.device(endpoint.deviceId)
            // A device already known under another key or account is left as it is.
            if (known != null && (known.userId != account || !DeviceTrustService.publicIdentity(known).contentEquals(endpoint.identityPublicKey))) return@forEach
            // A new device is built as DESKTOP_JVM, with its identity key in Base64, empty string
            // fields and default permissions, active from now.
            val device = known ?: Device(endpoint.deviceId, account, Platform.DESKTOP_JVM, "", Base64.getEncoder().encodeToString(endpoint.identityPublicKey),
                "", "", timestamp, timestamp, DeviceStatus.ACTIVE, DevicePermissions())
            // Only unknown devices go through approvePeer. The repository check below is separate,
            // so an accepted device that is missing from the repository is still inserted.
            if (known == null) app.trust.approvePeer(owner, device, endpoint.identityPublicKey)
            if (app.repositories.getById(endpoint.deviceId).getOrThrow() == null) app.repositories.insert(device).getOrThrow()
        }
    }
}
