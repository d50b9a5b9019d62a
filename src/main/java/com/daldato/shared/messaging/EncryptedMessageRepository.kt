/*
 * Stores and reads chat messages as encrypted envelopes in a SQL database, mapping each domain
 * Message to a table row and back. All writes go through the private write helper and all reads go
 * through message(), which rejects any row whose plaintext cache columns hold a value. Enums are
 * stored as their ordinal and reactions and metadata lists as JSON strings. Each public operation
 * runs inside runCatching, so thrown errors and failed require checks come back as a failed
 * Result. Insert, update, status changes and sync marking run in a database transaction so that
 * the row checked is the row written.
 */
package com.daldato.shared.messaging

import com.daldato.shared.data.MessageRepository
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class EncryptedMessageRepository(private val database: SaatvaDatabase) : MessageRepository {
    /**
     * A getter, so the queries object is fetched from the database on each access.
     */
    private val q get() = database.saatvaDatabaseQueries

    override suspend fun getByConversation(conversationId: ConversationId, limit: Int, offset: Int) = runCatching {
        // Bad paging arguments fail the Result. For example, offset 20 with limit 10 returns the
        // 21st through 30th rows in the query's order.
        require(limit in 1..1000 && offset >= 0)
        // Every row of the conversation is loaded, and paging happens in memory.
        q.selectMessagesByConversation(conversationId.value).executeAsList()
            .drop(offset)
            .take(limit)
            .map { it.message() }
    }

    override suspend fun getById(id: MessageId) = runCatching { q.selectMessageById(id.value).executeAsOneOrNull()?.message() }

    override suspend fun insert(message: Message) = runCatching {
        // Messages carrying decrypted content are refused, so only ciphertext reaches storage.
        require(message.plaintextCache == null)
        // Decoding the envelope checks that its id and sender match the message fields, and a
        // decode failure fails the insert.
        val envelope = EncryptedEnvelope.decode(message.envelope)
        require(envelope.id == message.messageId.value && envelope.sender == message.senderDeviceId)
        database.transaction {
            val existing = q.selectMessageById(message.messageId.value).executeAsOneOrNull()
            // Repeating an insert with identical envelope bytes writes nothing and still returns
            // the message. The same id with different bytes is a conflict.
            when {
                existing != null && !existing.envelope.contentEquals(message.envelope) -> throw IllegalArgumentException("Message identifier conflict")
                existing == null -> q.write(message)
            }
        }
        message
    }

    override suspend fun update(message: Message) = runCatching {
        require(message.plaintextCache == null)
        database.transaction {
            val existing = q.selectMessageById(message.messageId.value).executeAsOneOrNull()
                ?: throw IllegalArgumentException("Unknown message")
            // Status, reactions and other fields may change, but the envelope bytes and the
            // conversation must stay exactly as stored.
            require(existing.envelope.contentEquals(message.envelope) && existing.conversation_id == message.conversationId.value)
            q.write(message)
        }
        message
    }

    /**
     * Each scope maps to its own delete query.
     */
    override suspend fun delete(id: MessageId, scope: DeleteScope) = runCatching {
        when (scope) {
            DeleteScope.FOR_ME -> q.deleteMessageForMe(id.value)
            DeleteScope.FOR_EVERYONE -> q.deleteMessageForEveryone(id.value)
            else -> Unit
        }
    }

    override suspend fun updateStatus(id: MessageId, status: MessageStatus) = runCatching {
        database.transaction {
            val current = q.selectMessageById(id.value).executeAsOneOrNull()
                ?: throw IllegalArgumentException("Unknown message")
            // READ is final. From DELIVERED only READ is accepted, so a later DELIVERED → SENT
            // request is ignored while DELIVERED → READ is written. Skipped changes still return
            // success.
            if (current.status == MessageStatus.READ.ordinal.toLong()) return@transaction
            if (current.status == MessageStatus.DELIVERED.ordinal.toLong() && status != MessageStatus.READ) return@transaction
            q.updateMessageStatus(status.ordinal.toLong(), id.value)
        }
    }

    override suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>) = runCatching {
        // Reactions are stored as JSON that maps each reaction string to its device list.
        q.updateMessageReactions(kotlinx.serialization.json.Json.encodeToString(reactions), id.value)
    }

    /**
     * Always fails without touching the database.
     */
    override suspend fun search(conversationId: ConversationId, query: String) =
        Result.failure<List<Message>>(UnsupportedOperationException("Encrypted plaintext search requires protected local index"))

    override suspend fun getUnsynced() = runCatching { q.selectUnsyncedMessages().executeAsList().map { it.message() } }

    override suspend fun markSynced(ids: List<MessageId>) = runCatching {
        // All ids are marked in one transaction, and an empty list does nothing.
        database.transaction { ids.forEach { q.markMessageSynced(it.value) } }
    }

    // Plaintext is never persisted; the plaintext cache columns are always written empty.
    private fun SaatvaDatabaseQueries.write(m: Message) = insertMessage(
        m.messageId.value,
        m.conversationId.value,
        m.senderDeviceId.value,
        m.sentAt.toEpochMilliseconds(),
        m.receivedAt.toEpochMilliseconds(),
        m.envelope,
        null,
        null,
        null,
        m.type.ordinal.toLong(),
        m.status.ordinal.toLong(),
        m.replyTo?.value,
        m.editRevision.toLong(),
        m.disappearingTimerSeconds?.toLong(),
        m.deletedAt?.toEpochMilliseconds(),
        m.deletedScope?.ordinal?.toLong(),
        if (m.synced) 1L else 0L,
        Json.encodeToString(m.reactions),
        Json.encodeToString(m.metadata.mentions),
        Json.encodeToString(m.metadata.links),
        Json.encodeToString(m.metadata.hashtags),
        Json.encodeToString(m.metadata.languageHints),
    )

    /**
     * Enum columns are turned back into values by ordinal, so stored numbers depend on the enums'
     * declaration order. JSON columns are decoded back into reactions and metadata, and the
     * plaintext cache is always set to null.
     */
    private fun Messages.message(): Message {
        require(plaintext_cache_content == null && plaintext_cache_media_refs == null && plaintext_cache_encrypted_with == null)
        return Message(
            MessageId(message_id),
            ConversationId(conversation_id),
            DeviceId(sender_device_id),
            Instant.fromEpochMilliseconds(sent_at),
            Instant.fromEpochMilliseconds(received_at),
            envelope,
            null,
            MessageType.values()[type.toInt()],
            MessageStatus.values()[status.toInt()],
            reply_to?.let(::MessageId),
            edit_revision.toInt(),
            disappearing_timer_seconds?.toInt(),
            deleted_at?.let(Instant::fromEpochMilliseconds),
            deleted_scope?.let { DeleteScope.values()[it.toInt()] },
            synced != 0L,
            Json.decodeFromString(reactions),
            MessageMetadata(
                Json.decodeFromString(metadata_mentions),
                Json.decodeFromString(metadata_links),
                Json.decodeFromString(metadata_hashtags),
                Json.decodeFromString(metadata_language_hints),
            ),
        )
    }
}
