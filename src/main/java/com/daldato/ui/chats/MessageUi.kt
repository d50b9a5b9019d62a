package com.daldato.ui.chats

import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.ui.media.MediaUi
import kotlinx.datetime.Instant

/**
 * A message as the chat view renders it: content, participant label, sent/status row, the reactions
 * summary and the quoted-reply preview. Includes media descriptors, a reach-me request mark, and a
 * [contentUnavailable] flag for when body/media is missing.
 */
data class MessageUi(
    val id: MessageId,
    val text: String?,
    val type: MessageType,
    val fromMe: Boolean,
    val senderLabel: String?,
    val sentAt: Instant,
    val receivedAt: Instant,
    val status: MessageStatus,
    val reply: ReplyUi?,              // quoted message preview, if this is a reply
    val reactions: List<ReactionUi>,  // aggregated summary, never per-contact
    val deleted: Boolean,
    val edited: Boolean,
    val disappearingSeconds: Int?,    // local disappearing-timer hint
    // Media descriptors attached to this message.
    val media: List<MediaUi> = emptyList(),
    // Optional user-authored media caption, kept separate from the attachment descriptor.
    val caption: String? = null,
    val reachMeRequest: Boolean = false,
    // Display name of an unknown attachment kind.
    val attachmentName: String? = null,
    // Softer than [deleted]: the message exists but neither body nor its media is present on this
    // device.
    val contentUnavailable: Boolean = false,
)
