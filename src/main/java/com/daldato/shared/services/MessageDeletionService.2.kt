package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.messaging.EncryptedEnvelope
import java.security.MessageDigest
import kotlin.math.min

/**
 * Fields joined by '|', e.g. "a|c|id|true", so group and direct deletions of one message stay
 * distinct.
 */
fun deletionKey(value: MessageDeletion) =
    "${value.originalSender.value}|${value.conversation.value}|${value.message.value}|${value.group}"

// Lowercase hex of the hashed deletion key.
fun deletionEntity(value: MessageDeletion) =
    ContentProtection.hash(deletionKey(value).encodeToByteArray()).joinToString("") { "%02x".format(it) }

internal fun mergeDeletion(state: LocalServiceState, value: MessageDeletion) {
    require(state.account == value.account.value && value.bindingHash.size == 32 && (value.hiddenForAccount || value.forEveryone))
    require(Regex("[a-f0-9-]{36}").matches(value.message.value))
    require(value.conversation.value.length in 1..80 && value.appliedAt >= 0)
    require(Regex("[A-Za-z0-9_-]{1,80}").matches(value.originalSender.value))
    val key = deletionKey(value)
    val old = state.deletions[key]
    // A repeated deletion for the same key must carry the same binding hash, else it is rejected;
    // constant-time comparison.
    if (old != null) require(MessageDigest.isEqual(old.bindingHash, value.bindingHash))
    // Merging keeps the earliest appliedAt and ORs both scope flags, so replaying or reordering
    // deletions gives the same stored record.
    state.deletions[key] = value.copy(
        appliedAt = min(value.appliedAt, old?.appliedAt ?: value.appliedAt),
        hiddenForAccount = value.hiddenForAccount || old?.hiddenForAccount == true,
        forEveryone = value.forEveryone || old?.forEveryone == true,
    )
    state.pendingDeletions += key
}

internal fun projectDeletion(database: SaatvaDatabase, state: LocalServiceStore, crypto: LibSignalMessagingProvider, requested: MessageDeletion) {
    // Throws if mergeDeletion has not stored this key first.
    val value = state.transaction { checkNotNull(it.deletions[deletionKey(requested)]) }
    val q = database.saatvaDatabaseQueries
    val row = q.selectMessageById(value.message.value).executeAsOneOrNull()
    // A local row from another sender or conversation does not match this deletion; the pending
    // entry is dropped and nothing is erased.
    if (row != null && (row.sender_device_id != value.originalSender.value || row.conversation_id != value.conversation.value)) {
        state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
        return
    }
    // A group deletion with no local row cannot be projected, so it is dropped. A direct one falls
    // through and is only cleared at the end.
    if (value.group && row == null) {
        state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
        return
    }
    // Only direct messages are bound to the stored envelope bytes; a mismatch throws and the
    // deletion stays pending.
    if (row != null && !value.group) require(MessageDigest.isEqual(ContentProtection.hash(row.envelope), value.bindingHash))
    if (row != null) {
        val envelope = EncryptedEnvelope.decode(row.envelope)
        if (value.group) {
            // Forget every pairwise packet that carried this group message, including the stored one.
            val local = state.transaction { it.groupPending[value.message.value].orEmpty() }
            for (packet in local + row.envelope) {
                val outer = EncryptedEnvelope.decode(packet)
                // The peer is whichever side of the packet is not this device.
                val peer = if (outer.sender == crypto.deviceId) outer.recipient else outer.sender
                crypto.forgetPeerMessage(peer, outer.id)
                // Only inbound packets are retired, keyed as "sender:id".
                if (outer.recipient == crypto.deviceId) state.transaction { it.retiredGroupEnvelopes.add("${outer.sender.value}:${outer.id}") }
            }
            crypto.forgetMessage(value.originalSender, value.message.value)
        } else {
            crypto.forgetPeerMessage(if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender, value.message.value)
        }
        state.transaction { s ->
            s.restoredMessages -= value.message.value
            s.groupMessages -= value.message.value
            s.groupPending -= value.message.value
            expireAttachmentReferences(s, value.message.value)
            s.search.entries.removeAll { it.value.source == value.message.value && it.value.kind in setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT) }
        }
        database.transaction {
            q.clearReplyReferences(value.message.value)
            q.eraseExpiredMedia(value.message.value)
            // When both flags are set, hiddenForAccount takes precedence and the tombstone is
            // written as FOR_ME.
            q.applyMessageTombstone(value.appliedAt, if (value.hiddenForAccount) DeleteScope.FOR_ME.ordinal.toLong() else DeleteScope.FOR_EVERYONE.ordinal.toLong(), value.message.value)
        }
    }
    state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
}
