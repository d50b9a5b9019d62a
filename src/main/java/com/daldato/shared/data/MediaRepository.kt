/*
 * Storage contract for media references; each call suspends and returns a Result. Besides access
 * by MediaId, references can be listed for a whole conversation or for one message.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MessageId

interface MediaRepository {
    suspend fun getById(id: MediaId): Result<MediaRef?>
    suspend fun insert(media: MediaRef): Result<MediaRef>
    suspend fun update(media: MediaRef): Result<MediaRef>
    suspend fun delete(id: MediaId): Result<Unit>
    suspend fun getByConversation(conversationId: ConversationId): Result<List<MediaRef>>
    suspend fun getByMessage(messageId: MessageId): Result<List<MediaRef>>
}
