/*
 * Decides from current UI state which notifications to raise, as pure functions. Both rules yield
 * nothing when notifications are disabled or the app is in the foreground.
 */
package com.daldato.ui.notifications

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.ui.calls.AppCallStage
import com.daldato.ui.chats.ChatPresentation
import kotlinx.datetime.Instant

object NotificationRules {
    fun messages(
        conversations: List<Conversation>,
        latest: Map<ConversationId, Message>,
        ownDevices: Set<DeviceId>,
        names: Map<UserId, String>,
        notified: Set<MessageId>,
        since: Instant,
        enabled: Boolean,
        foreground: Boolean,
    ): List<MessageNotice> {
        if (!enabled || foreground) return emptyList()
        return conversations
            .filter { !it.archived && it.settings.notificationsEnabled && it.unreadCount > 0 }
            .mapNotNull { conversation ->
                val message = latest[conversation.conversationId] ?: return@mapNotNull null
                // Skips messages from the user's own devices, deleted messages, messages already
                // announced, and any sent at or before since. For example, a message sent exactly
                // at since is not announced.
                if (
                    message.senderDeviceId in ownDevices ||
                    message.deletedAt != null ||
                    message.messageId in notified ||
                    message.sentAt <= since
                ) {
                    null
                } else {
                    MessageNotice(conversation.conversationId, message.messageId, ChatPresentation.title(conversation, names))
                }
            }
    }

    fun ringing(stage: AppCallStage?, enabled: Boolean, foreground: Boolean): Boolean =
        enabled && !foreground && stage == AppCallStage.RINGING_IN
}
