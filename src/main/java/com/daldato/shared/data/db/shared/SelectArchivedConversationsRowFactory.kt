/*
 * Builds a Conversations row from sixteen column values in cursor order; its signature fits
 * SelectArchivedConversationsCursorMapper, so the stateless object can be passed as that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversations

internal object SelectArchivedConversationsRowFactory : Function16<String, Long, String?, String?,
    Long, Long, String, String?, Long, Long, Long, String?, Long?, Long?, Long, Long, Conversations>
    {
  /**
   * Values reach the Conversations constructor positionally, so its parameter order must stay
   * aligned with this call, since several adjacent Long and String? fields would swap without a
   * compile error.
   */
  override fun invoke(
    conversation_id: String,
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
  ): Conversations = Conversations(conversation_id,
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
      settings_save_media_to_gallery)
}
