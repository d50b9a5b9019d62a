/*
 * Declares the operations for a private group conversation: listing people, creating a group, and
 * changing its members, admins, name and photo, plus reactions, attachments, catch-up and read
 * marking. Every operation suspends and reports its outcome as a Result, so callers check for
 * success or failure instead of getting a plain value. Most calls name their group by
 * ConversationId, and changes emits Long values as a Flow for observers.
 */
package com.daldato.shared.domain

import kotlinx.coroutines.flow.Flow

public interface PrivateGroupClient {
    public val changes: Flow<Long>

    public suspend fun people(): Result<List<GroupPerson>>

    public suspend fun create(
        name: String,
        members: Set<UserId>,
        photo: GroupPickedFile? = null,
    ): Result<GroupCreationOutcome>

    public suspend fun profile(id: ConversationId): Result<PrivateGroupProfile>

    public suspend fun add(
        id: ConversationId,
        members: Set<UserId>,
    ): Result<Unit>

    public suspend fun remove(
        id: ConversationId,
        user: UserId,
    ): Result<Unit>

    public suspend fun admin(
        id: ConversationId,
        user: UserId,
        enabled: Boolean,
    ): Result<Unit>

    public suspend fun rename(
        id: ConversationId,
        name: String,
    ): Result<Unit>

    public suspend fun photo(
        id: ConversationId,
        file: GroupPickedFile,
    ): Result<Unit>

    /**
     * A success may carry null, so callers must handle an empty success apart from a failure.
     */
    public suspend fun photoBytes(id: ConversationId): Result<ByteArray?>

    public suspend fun leave(id: ConversationId): Result<Unit>

    public suspend fun react(
        id: ConversationId,
        message: MessageId,
        emoji: String,
    ): Result<Unit>

    public suspend fun attach(
        id: ConversationId,
        file: GroupPickedFile,
    ): Result<Unit>

    public suspend fun attachment(message: MessageId): Result<GroupPickedFile?>

    public suspend fun files(id: ConversationId): Result<Map<MessageId, String>>

    public suspend fun catchUp(id: ConversationId): Result<ModelAnswer>

    public suspend fun markRead(id: ConversationId): Result<Unit>
}
