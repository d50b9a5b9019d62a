package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedEnvelope

// Group-messaging reads and writes of the local service state, run inside one
// LocalServiceStore transaction each.

internal fun LocalServiceState.hasGroup(id: String): Boolean = GroupNotLostFilter(id)(this)

internal fun LocalServiceState.getGroup(id: String): GroupSnapshot? = groupViews[id]

internal fun LocalServiceState.putGroup(id: String, g: GroupSnapshot) {
    groupViews[id] = g
}

internal fun LocalServiceState.getGroupMessage(id: String): GroupMessage? = GroupPreviousMessage(id)(this)

internal fun LocalServiceState.saveIncoming(id: String, message: GroupMessage) {
    groupMessages[id] = message
}

internal fun LocalServiceState.reactionCommit(target: GroupMessage, updated: GroupMessage) {
    groupMessages[target.id] = updated
}

/**
 * An empty list when nothing is pending for the id.
 */
internal fun LocalServiceState.getGroupWires(id: String): List<ByteArray> = groupPending[id].orEmpty()

internal fun LocalServiceState.putGroupMessage(id: String, message: GroupMessage, wires: List<ByteArray>) =
    GroupStoreMessage(id, message, wires)(this)

/** An envelope already handled is only acknowledged when the relay delivers it again. */
internal fun LocalServiceState.isProcessed(envelope: String): Boolean = "group:$envelope" in processedSignals

/**
 * The "group:" prefix keeps these keys apart from other processedSignals entries, including the
 * "group-packet:" keys.
 */
internal fun LocalServiceState.markProcessed(envelope: String) {
    processedSignals += "group:$envelope"
}

/** A packet is stale once its sender's copy was consumed or its envelope retired. */
internal fun LocalServiceState.isStalePacket(packet: String, sender: DeviceId): Boolean =
    "group-packet:${sender.value}:$packet" in processedSignals || packet in retiredGroupEnvelopes

internal fun LocalServiceState.recordGroupPacket(packet: GroupPacket, envelope: EncryptedEnvelope, epoch: String, revision: Long) {
    // A packet from another epoch or a newer revision throws, and nothing is recorded.
    require(packet.epoch == epoch && packet.revision <= revision)
    // The key includes the sender, so the same packet id from two senders is tracked separately.
    processedSignals += "group-packet:${envelope.sender.value}:${packet.id}"
    // The carrying envelope is marked too, so a redelivery is only acknowledged.
    markProcessed(envelope.id)
}

/** Readable while no deletion names the message and the group is not lost. */
internal fun LocalServiceState.canRead(id: String, message: GroupMessage): Boolean =
    hasGroup(message.group) && deletions.values.none {
        // A deletion must match id, group and original sender all three, so one naming another
        // sender's message leaves this one readable.
        it.message.value == id && it.conversation.value == message.group && it.originalSender == message.sender
    }

/** Reactions stored while waiting for this message as their target. */
internal fun LocalServiceState.contentTargets(message: GroupMessage): List<GroupMessage> =
    groupMessages.values.filter { it.kind == GroupContentKind.REACTION && it.replyTo == message.id }

internal fun LocalServiceState.reactionTarget(reaction: GroupMessage): GroupMessage? =
    reaction.replyTo?.let { groupMessages[it] }

internal fun LocalServiceState.pendingIdsLookup(): List<String> = groupPending.keys.toList()

// Private-group lookups, each run as one LocalServiceStore transaction.

internal fun lostOf(id: ConversationId): (LocalServiceState) -> Boolean = { id.value in it.groupMembershipLost }

/**
 * A snapshot copy, so the caller can iterate after the transaction ends.
 */
internal fun knownGroupIds(): (LocalServiceState) -> List<String> = { it.groupViews.keys.toList() }

/** Marks the group lost; true only the first time. */
internal fun newlyOf(id: String): (LocalServiceState) -> Boolean = { it.groupMembershipLost.add(id) }

/** A lost group that is visible again is pending restore: it is cleared here and refreshed. */
internal fun restoredOf(group: GroupSnapshot): (LocalServiceState) -> Boolean = { it.groupMembershipLost.remove(group.id) }

/** The newest stored avatar message of the group. */
internal fun availableAvatar(id: ConversationId, original: String): (LocalServiceState) -> String? = { s ->
    s.groupMessages.values.filter { it.group == id.value && it.kind == GroupContentKind.AVATAR && it.id != original }
        .maxByOrNull { it.sentAt }?.id
}
