package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageStatus
import kotlinx.datetime.Instant

/** One row of the chat list, ready to render. */
data class ChatListItemUi(
    val conversationId: ConversationId,
    val title: String,
    val isGroup: Boolean,
    val preview: String?,
    val previewFromMe: Boolean,
    val lastStatus: MessageStatus?,
    val timestamp: Instant,
    val unreadCount: Int,
    val pinned: Boolean,
    val muted: Boolean,
    val archived: Boolean,
    val draft: String?,
    val disappearing: Boolean,
    /** Group photo bytes, when the group has one. */
    val avatarBytes: ByteArray? = null,
)
