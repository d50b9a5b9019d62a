/*
 * Packs the twenty-two values that MessageByIdCursorMapper reads into a Messages instance. It
 * serves as the lambda that mapper takes when callers want the generated row type.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Messages

object MessageByIdRowMapper : Function22<String, String, String, Long, Long, ByteArray, String?, String?, String?, Long, Long, String?, Long, Long?, Long?, Long?, Long, String, String, String, String, String, Messages> {
  /**
   * Each argument goes to the Messages constructor in the same position. Because several String
   * and Long parameters sit next to each other, swapping neighbours such as sent_at and
   * received_at would still compile, so the order must be checked against the cursor mapper by
   * hand.
   */
  override operator fun invoke(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ): Messages = Messages(
    message_id,
    conversation_id,
    sender_device_id,
    sent_at,
    received_at,
    envelope,
    plaintext_cache_content,
    plaintext_cache_media_refs,
    plaintext_cache_encrypted_with,
    type,
    status,
    reply_to,
    edit_revision,
    disappearing_timer_seconds,
    deleted_at,
    deleted_scope,
    synced,
    reactions,
    metadata_mentions,
    metadata_links,
    metadata_hashtags,
    metadata_language_hints
  )
}
