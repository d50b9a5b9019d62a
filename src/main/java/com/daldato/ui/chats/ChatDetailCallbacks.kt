package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId

/**
 * The event handlers for [ChatDetailScreen].
 */
class ChatDetailCallbacks(
    val onBack: (() -> Unit)?,
    val onOpenInfo: () -> Unit,
    val onDraftChange: (String) -> Unit,
    val onSend: () -> Unit,
    val onReply: (MessageId) -> Unit,
    val onCancelReply: () -> Unit,
    val onDeleteForMe: (MessageId) -> Unit,
    val onBlock: () -> Unit,
    val onUnavailable: (String) -> Unit,
    val onDismissNotice: () -> Unit,
    val onRetry: () -> Unit,
    // Optional actions — null when not offered.
    val onDeleteForEveryone: ((List<MessageId>) -> Unit)? = null,
    val onRemoveForEveryone: ((List<MessageId>) -> Unit)? = null,
    val onForward: ((MessageId) -> Unit)? = null,
    val onReact: ((MessageId) -> Unit)? = null,
    val onReportMessage: ((MessageId) -> Unit)? = null,
    val onReportConversation: (() -> Unit)? = null,
    val onClearChat: (() -> Unit)? = null,
    val onDeleteChat: (() -> Unit)? = null,
    val onLeaveGroup: (() -> Unit)? = null,
    val onDeleteGroup: (() -> Unit)? = null,
    val onUnblock: (() -> Unit)? = null,
    // Offline reach — null where not offered.
    val onSendQuietly: (() -> Unit)? = null,
    val onReachMe: (() -> Unit)? = null,
    val onRespondReachMe: ((MessageId, ReachMeResponse) -> Unit)? = null,
    val onJumpTo: ((MessageId) -> Unit)? = null,
    // Attachments — null when not offered.
    val onPickAttachment: ((fromCamera: Boolean) -> Unit)? = null,
    val onOpenAttachment: ((MessageId) -> Unit)? = null,
)
