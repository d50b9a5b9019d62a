/*
 * Assembles a Conversations value from sixteen column values, passing them to its constructor by
 * position. Neighbouring arguments often share a type, such as created_at and updated_at, so
 * swapping two of them would still compile and would silently mix up fields.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversations

/**
 * Matches the signature of ConversationByIdCursorMapper's mapper, so that class can read a cursor
 * row and hand it here.
 */
internal object ConversationByIdMapper : Function16<String, Long, String?, String?, Long,
    Long, String, String?, Long, Long,
    Long, String?, Long?, Long?, Long,
    Long,
    Conversations> {
    override fun invoke(
        conversation_id_: String,
        type: Long,
        title: String?,
        avatar_uri: String?,
        created_at: Long,
        updated_at: Long,
        created_by: String,
        last_message_id: String?,
        unread_count: Long,
        pinned: Long,
        archived: Long,
        draft: String?,
        settings_disappearing_timer_seconds: Long?,
        settings_mute_until: Long?,
        settings_notifications_enabled: Long,
        settings_save_media_to_gallery: Long,
    ): Conversations = Conversations(
        conversation_id_,
        type,
        title,
        avatar_uri,
        created_at,
        updated_at,
        created_by,
        last_message_id,
        unread_count,
        pinned,
        archived,
        draft,
        settings_disappearing_timer_seconds,
        settings_mute_until,
        settings_notifications_enabled,
        settings_save_media_to_gallery
    )
}
