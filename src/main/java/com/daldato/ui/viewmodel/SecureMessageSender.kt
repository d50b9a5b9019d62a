package com.daldato.ui.viewmodel

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Narrow seam so view models depend on the *capability* of sending a secured
 * text message — not on a concrete implementation.
 */
interface SecureMessageSender {
    /**
     * Send a secured text message. Returns the sent [Message] on success, or a
     * failure [Result].
     */
    suspend fun sendText(conversationId: ConversationId, text: String, replyTo: MessageId?): Result<Message>

    /** Emits whenever durable message state changes; empty by default. */
    val changes: Flow<Long> get() = emptyFlow()
    /** Filter a batch down to the messages to show; by default all of them. */
    suspend fun visible(messages: List<Message>): List<Message> = messages

    /** This app's own devices; empty by default. */
    fun ownDevices(): Set<DeviceId> = emptySet()

    /** Project one received message; by default it is returned unchanged. */
    suspend fun project(message: Message): Result<Message> = Result.success(message)
    /** Apply a locally requested deletion through the canonical service. */
    suspend fun deleteMessage(id: MessageId, scope: DeleteScope): Result<Unit> =
        Result.failure(UnsupportedOperationException("Canonical deletion service unavailable"))

    /** Load the delivery outcomes of a message's deletion. */
    suspend fun deletionDeliveries(id: MessageId): Result<List<DeletionDelivery>> =
        Result.failure(UnsupportedOperationException("Deletion state unavailable"))

    /** Mark a received message read. */
    suspend fun markRead(id: MessageId): Result<Unit> =
        Result.failure(UnsupportedOperationException("Read state unavailable"))

    /** Send a text quietly. */
    suspend fun sendQuietText(conversationId: ConversationId, text: String, replyTo: MessageId?): Result<Message> =
        Result.failure(UnsupportedOperationException("Authenticated quiet sending unavailable"))

    /**
     * Like the other defaults, this fails, so an implementation must override it for blocking to
     * work.
     */
    suspend fun setBlocked(user: UserId, blocked: Boolean): Result<Unit> =
        Result.failure(UnsupportedOperationException("Canonical privacy service unavailable"))
}
