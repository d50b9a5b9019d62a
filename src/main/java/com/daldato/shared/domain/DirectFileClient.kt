/*
 * Contract for attaching a GroupPickedFile to a conversation, fetching the attachment of a
 * message, listing files by message, and exposing a Long flow.
 */
package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

interface DirectFileClient {
    val changes: Flow<Long>
    suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit>
    suspend fun attachment(message: MessageId): Result<GroupPickedFile>
    suspend fun files(id: ConversationId): Result<Map<MessageId, String>>
}
