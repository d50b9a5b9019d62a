/*
 * Storage contract for messages; every call returns a Result. Conversation reads are paged by
 * limit and offset, and delete takes a DeleteScope. Status and reactions are written by id, with
 * reactions as a map from a string key to the reacting devices. getUnsynced and markSynced pair
 * up: read the unsynced messages, then mark those ids synced.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus

interface MessageRepository {
    suspend fun getByConversation(conversationId: ConversationId, limit: Int, offset: Int): Result<List<Message>>
    suspend fun getById(id: MessageId): Result<Message?>
    suspend fun insert(message: Message): Result<Message>
    suspend fun update(message: Message): Result<Message>
    suspend fun delete(id: MessageId, scope: DeleteScope): Result<Unit>
    suspend fun updateStatus(id: MessageId, status: MessageStatus): Result<Unit>
    suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>): Result<Unit>
    suspend fun search(conversationId: ConversationId, query: String): Result<List<Message>>
    suspend fun getUnsynced(): Result<List<Message>>
    suspend fun markSynced(ids: List<MessageId>): Result<Unit>
}
