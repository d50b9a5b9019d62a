/*
 * Serializable conversation record in which each participant carries its own device list. draft
 * defaults to null, so encoded data without a draft field still decodes.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Conversation(
    val conversationId: ConversationId,
    val type: ConversationType,
    val title: String?,
    val avatarUri: String?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val createdBy: DeviceId,
    val participants: List<Participant>,
    val settings: ConversationSettings,
    val lastMessageId: MessageId?,
    val unreadCount: Int,
    val pinned: Boolean,
    val archived: Boolean,
    val draft: String? = null,
)
