package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * User preferences. Every field has a default, so missing fields deserialize to it.
 */
@Serializable
public data class UserSettings(
    val language: LanguageCode = LanguageCode.ENG,
    val notificationsEnabled: Boolean = true,
    val mediaAutoDownload: Boolean = true,
    val disappearingMessagesDefault: Int? = null,
    val theme: String = "system",
    val contactDiscoveryEnabled: Boolean = false,
    val callNotificationsEnabled: Boolean = true,
    val backupEnabled: Boolean = false,
    val reducedMotion: Boolean = false,
)
