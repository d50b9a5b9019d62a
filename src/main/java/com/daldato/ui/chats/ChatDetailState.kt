package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId

/** What the chat-detail screen shows. */
class ChatDetailState(
    val title: String,
    val isGroup: Boolean,
    val memberCount: Int,
    /** Active disappearing-messages timer (seconds), or null when off. */
    val disappearingSeconds: Int?,
    val messages: List<MessageUi>,
    val isLoading: Boolean,
    val error: String?,
    val draft: String,
    val canSend: Boolean,
    val isSending: Boolean,
    val replyTarget: MessageUi?,
    val notice: String?,
    val canBlock: Boolean,
    /** The conversation's id, or null when not known. */
    val conversationId: ConversationId? = null,
    /** Number of unread messages. */
    val unreadCount: Int = 0,
    /** Whether the viewer is a group admin. */
    val viewerIsAdmin: Boolean = false,
    /** Whether this conversation is blocked. */
    val blocked: Boolean = false,
    /** Whether this viewer may delete the group. */
    val groupDeleteAllowed: Boolean = false,
    /** Group photo bytes, or null. */
    val groupPhoto: ByteArray? = null,
    /** Message to scroll to, or null. */
    val jumpTarget: MessageId? = null,
    /** The 1:1 peer's user id (null for groups). */
    val peerUserId: UserId? = null,
)
