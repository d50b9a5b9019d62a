/*
 * Storage contract for conversations; every operation suspends and returns a Result. Pinned and
 * archived lists are separate queries, and the unread count and draft are written by id without
 * supplying a whole Conversation.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId

interface ConversationRepository {
    suspend fun getAll(): Result<List<Conversation>>
    suspend fun getById(id: ConversationId): Result<Conversation?>
    suspend fun insert(conversation: Conversation): Result<Conversation>
    suspend fun update(conversation: Conversation): Result<Conversation>
    suspend fun delete(id: ConversationId): Result<Unit>
    suspend fun getPinned(): Result<List<Conversation>>
    suspend fun getArchived(): Result<List<Conversation>>
    suspend fun updateUnreadCount(id: ConversationId, count: Int): Result<Unit>
    suspend fun updateDraft(id: ConversationId, draft: String?): Result<Unit>
}
