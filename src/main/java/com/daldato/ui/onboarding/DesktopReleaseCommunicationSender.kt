/*
 * Adapts the owner's runtime to the SecureMessageSender interface by forwarding each call to
 * owner.runtime and returning its result unchanged. The only logic of its own is in sendQuietText:
 * a reply target makes it fail at once without reaching the runtime, while plain quiet text is
 * sent with quiet = true. Regular sendText passes replyTo through. The sender keeps no state apart
 * from the owner reference.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.ui.viewmodel.SecureMessageSender

internal class DesktopReleaseCommunicationSender(
    private val owner: DesktopReleaseCommunication,
) : SecureMessageSender {
    /**
     * This initializer runs once, when the sender is built, so changes keeps the revision object
     * that runtime held at that moment.
     */
    override val changes = owner.runtime.revision
    override suspend fun project(message: Message): Result<Message> =
        owner.runtime.project(message)

    override suspend fun visible(messages: List<Message>): List<Message> =
        owner.runtime.visible(messages)

    override fun ownDevices(): Set<DeviceId> =
        owner.runtime.ownDevices()

    override suspend fun deletionDeliveries(id: MessageId): Result<List<DeletionDelivery>> =
        owner.runtime.deletionDeliveries(id)

    override suspend fun deleteMessage(id: MessageId, scope: DeleteScope): Result<Unit> =
        owner.runtime.deleteMessage(id, scope)

    override suspend fun markRead(id: MessageId): Result<Unit> =
        owner.runtime.markRead(id)

    override suspend fun sendQuietText(
        conversationId: ConversationId,
        text: String,
        replyTo: MessageId?,
    ): Result<Message> = if (replyTo != null) {
        // The failure is returned as a Result rather than thrown, and the runtime is never called
        // on this path.
        Result.failure(UnsupportedOperationException("Reply metadata unavailable"))
    } else {
        // Quiet text always goes out with quiet = true and never carries a reply reference.
        owner.runtime.sendText(conversationId, text, quiet = true)
    }

    override suspend fun setBlocked(user: UserId, blocked: Boolean): Result<Unit> =
        owner.runtime.setBlocked(user, blocked)

    override suspend fun sendText(
        conversationId: ConversationId,
        text: String,
        replyTo: MessageId?,
    ): Result<Message> = owner.runtime.sendText(conversationId, text, replyTo = replyTo)
}
