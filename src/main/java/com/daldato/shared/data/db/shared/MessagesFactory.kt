/*
 * Builds a Messages row object from 22 column values in a fixed positional order, handing each
 * argument to the constructor parameter of the same meaning by name. It implements a plain Kotlin
 * function type whose 22 parameter types match the mapper that SearchMessagesCursorMapper takes,
 * so it can be passed there to turn search rows into Messages.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Messages

internal object MessagesFactory : (
    String,
    String,
    String,
    Long,
    Long,
    ByteArray,
    String?,
    String?,
    String?,
    Long,
    Long,
    String?,
    Long,
    Long?,
    Long?,
    Long?,
    Long,
    String,
    String,
    String,
    String,
    String) -> Messages {
    /**
     * Only the three plaintext cache fields, reply_to, the disappearing timer, deleted_at and
     * deleted_scope may be null. Reactions and the four metadata strings are required, and nothing
     * here checks their contents or the Long ranges.
     */
    public override fun invoke(
      messageId: String,
      conversationId: String,
      senderDeviceId: String,
      sentAt: Long,
      receivedAt: Long,
      envelope: ByteArray,
      plaintextCacheContent: String?,
      plaintextCacheMediaRefs: String?,
      plaintextCacheEncryptedWith: String?,
      type: Long,
      status: Long,
      replyTo: String?,
      editRevision: Long,
      disappearingTimerSeconds: Long?,
      deletedAt: Long?,
      deletedScope: Long?,
      synced: Long,
      reactions: String,
      metadataMentions: String,
      metadataLinks: String,
      metadataHashtags: String,
      metadataLanguageHints: String,
    ): Messages = Messages(
      message_id = messageId,
      conversation_id = conversationId,
      sender_device_id = senderDeviceId,
      sent_at = sentAt,
      received_at = receivedAt,
      envelope = envelope,
      plaintext_cache_content = plaintextCacheContent,
      plaintext_cache_media_refs = plaintextCacheMediaRefs,
      plaintext_cache_encrypted_with = plaintextCacheEncryptedWith,
      type = type,
      status = status,
      reply_to = replyTo,
      edit_revision = editRevision,
      disappearing_timer_seconds = disappearingTimerSeconds,
      deleted_at = deletedAt,
      deleted_scope = deletedScope,
      synced = synced,
      reactions = reactions,
      metadata_mentions = metadataMentions,
      metadata_links = metadataLinks,
      metadata_hashtags = metadataHashtags,
      metadata_language_hints = metadataLanguageHints,
    )
}
