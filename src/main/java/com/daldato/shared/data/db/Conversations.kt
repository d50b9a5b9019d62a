/*
 * Holds one conversation row as a data class: identity, type, title, avatar, timestamps, creator,
 * last message, unread count, pin and archive values, draft, and settings flattened into
 * settings_-prefixed fields.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

data class Conversations(
    val conversation_id: String,
    val type: Long,
    val title: String?,
    val avatar_uri: String?,
    val created_at: Long,
    val updated_at: Long,
    val created_by: String,
    val last_message_id: String?,
    val unread_count: Long,
    val pinned: Long,
    val archived: Long,
    val draft: String?,
    val settings_disappearing_timer_seconds: Long?,
    val settings_mute_until: Long?,
    val settings_notifications_enabled: Long,
    val settings_save_media_to_gallery: Long,
) {
    /**
     * Null fields print as null, so the block always lists all sixteen fields between its
     * brackets.
     */
    override fun toString(): String = """
        |Conversations [
        |  conversation_id: $conversation_id
        |  type: $type
        |  title: $title
        |  avatar_uri: $avatar_uri
        |  created_at: $created_at
        |  updated_at: $updated_at
        |  created_by: $created_by
        |  last_message_id: $last_message_id
        |  unread_count: $unread_count
        |  pinned: $pinned
        |  archived: $archived
        |  draft: $draft
        |  settings_disappearing_timer_seconds: $settings_disappearing_timer_seconds
        |  settings_mute_until: $settings_mute_until
        |  settings_notifications_enabled: $settings_notifications_enabled
        |  settings_save_media_to_gallery: $settings_save_media_to_gallery
        |]
        """.trimMargin()
}
