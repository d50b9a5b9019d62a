/*
 * An immutable, serializable record of one group chat message, with its sender, text, optional
 * reply target, mentions, per-device reactions, content kind and send time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Fields that have defaults may be absent from decoded input and then take those defaults.
 */
@Serializable
data class GroupMessage(
    val id: String,
    val group: String,
    val epoch: String,
    val sender: DeviceId,
    val text: String,
    val replyTo: String? = null,
    val mentions: Set<DeviceId> = emptySet(),
    val reactions: Map<DeviceId, String> = emptyMap(),
    val kind: GroupContentKind = GroupContentKind.TEXT,
    val sentAt: Long = 0L,
    val reactionOrder: Map<DeviceId, String> = emptyMap(),
)
