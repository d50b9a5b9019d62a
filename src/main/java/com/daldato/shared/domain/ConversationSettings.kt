/*
 * Serializable per-conversation preferences; with every default, there is no disappearing timer
 * and no mute, while notifications and gallery saving stay on.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ConversationSettings(
    val disappearingTimerSeconds: Int? = null,
    val muteUntil: Instant? = null,
    val notificationsEnabled: Boolean = true,
    val saveMediaToGallery: Boolean = true
)
