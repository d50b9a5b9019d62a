package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Each write runs its SQL statement and then notifies the queries that read the changed rows.
private class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun deleteConversation(conversation_id: String): Unit {
    // The integer is the statement's identifier, shared with the matching notifyQueries call
    // below; the two must stay equal.
    driver.execute(-1_991_927_522, """DELETE FROM conversations WHERE conversation_id = ?""", 1) {
          bindString(1, conversation_id)
        }
    // A conversation delete invalidates every listed query, including key, sync-state and media
    // queries, not just the conversation lists, so any listener on those re-reads.
    notifyQueries(-1_991_927_522) {
      database.saatvaDatabaseQueries.legacySessionKeyExists +
          database.saatvaDatabaseQueries.legacySenderKeyExists +
          database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectSenderKey +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectSyncState +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectSessionKey +
          database.saatvaDatabaseQueries.selectConversationParticipants +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  public override fun updateConversationUnreadCount(unread_count: Long, conversation_id: String):
      Unit {
    driver.execute(-449_749_564, """UPDATE conversations SET unread_count = ? WHERE conversation_id = ?""", 2) {
          bindLong(1, unread_count)
          bindString(2, conversation_id)
        }
    notifyQueries(-449_749_564) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  public override fun updateConversationDraft(draft: String?, conversation_id: String): Unit {
    driver.execute(2_016_550_853, """UPDATE conversations SET draft = ? WHERE conversation_id = ?""", 2) {
          // A null draft binds SQL NULL, which clears the draft.
          bindString(1, draft)
          bindString(2, conversation_id)
        }
    notifyQueries(2_016_550_853) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  public override fun clearConversationDrafts(): Unit {
    // Touches only rows that still hold a draft; with none, no rows change, yet listeners are
    // still notified.
    driver.execute(-1_421_822_670, """UPDATE conversations SET draft = NULL WHERE draft IS NOT NULL""", 0)
    notifyQueries(-1_421_822_670) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  public override fun insertMessage(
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
  ): Unit {
    // Same SQL as updateMessage: INSERT OR REPLACE writes the whole row, so every column is
    // overwritten, and any column omitted from the list would fall back to its default rather than
    // keep the old value.
    driver.execute(-1_581_767_234, """
    |INSERT OR REPLACE INTO messages (
    |    message_id, conversation_id, sender_device_id, sent_at, received_at,
    |    envelope, plaintext_cache_content, plaintext_cache_media_refs, plaintext_cache_encrypted_with,
    |    type, status, reply_to, edit_revision, disappearing_timer_seconds,
    |    deleted_at, deleted_scope, synced, reactions,
    |    metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints
    |) VALUES (
    |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
    |)
    """.trimMargin(), 22) {
          bindString(1, message_id)
          bindString(2, conversation_id)
          bindString(3, sender_device_id)
          bindLong(4, sent_at)
          bindLong(5, received_at)
          bindBytes(6, envelope)
          bindString(7, plaintext_cache_content)
          bindString(8, plaintext_cache_media_refs)
          bindString(9, plaintext_cache_encrypted_with)
          bindLong(10, type)
          bindLong(11, status)
          bindString(12, reply_to)
          bindLong(13, edit_revision)
          // Nullable Longs bind as SQL NULL when null, leaving the timer, deletion time or scope
          // unset.
          bindLong(14, disappearing_timer_seconds)
          bindLong(15, deleted_at)
          bindLong(16, deleted_scope)
          bindLong(17, synced)
          bindString(18, reactions)
          bindString(19, metadata_mentions)
          bindString(20, metadata_links)
          bindString(21, metadata_hashtags)
          bindString(22, metadata_language_hints)
        }
    // Message writes also refresh the conversation list queries, since those listings may read
    // from messages.
    notifyQueries(-1_581_767_234) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  public override fun updateMessage(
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
  ): Unit {
    // Despite the name this is an upsert, not an UPDATE: a message_id with no row yet is inserted,
    // and an existing row is replaced in full, so callers must pass every field, not just the
    // changed ones.
    driver.execute(1_728_757_166, """
    |INSERT OR REPLACE INTO messages (
    |    message_id, conversation_id, sender_device_id, sent_at, received_at,
    |    envelope, plaintext_cache_content, plaintext_cache_media_refs, plaintext_cache_encrypted_with,
    |    type, status, reply_to, edit_revision, disappearing_timer_seconds,
    |    deleted_at, deleted_scope, synced, reactions,
    |    metadata_mentions, metadata_links, metadata_hashtags, metadata_language_hints
    |) VALUES (
    |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?
    |)
    """.trimMargin(), 22) {
          bindString(1, message_id)
          bindString(2, conversation_id)
          bindString(3, sender_device_id)
          bindLong(4, sent_at)
          bindLong(5, received_at)
          bindBytes(6, envelope)
          bindString(7, plaintext_cache_content)
          bindString(8, plaintext_cache_media_refs)
          bindString(9, plaintext_cache_encrypted_with)
          bindLong(10, type)
          bindLong(11, status)
          bindString(12, reply_to)
          bindLong(13, edit_revision)
          bindLong(14, disappearing_timer_seconds)
          bindLong(15, deleted_at)
          bindLong(16, deleted_scope)
          bindLong(17, synced)
          bindString(18, reactions)
          bindString(19, metadata_mentions)
          bindString(20, metadata_links)
          bindString(21, metadata_hashtags)
          bindString(22, metadata_language_hints)
        }
    notifyQueries(1_728_757_166) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectConversationById +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  public override fun deleteMessageForMe(message_id: String): Unit {
    // deleted_at is set from the database clock in milliseconds: strftime('%s','now') yields whole
    // seconds, so the value always ends in 000, e.g. 1700000000 becomes 1700000000000. The row
    // stays in the table; only deleted_at and deleted_scope change.
    driver.execute(253_575_445, """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 0 WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    // Conversation queries are not refreshed here, unlike after insertMessage; add them if a
    // conversation listing starts reading deleted_at or deleted_scope.
    notifyQueries(253_575_445) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  public override fun deleteMessageForEveryone(message_id: String): Unit {
    // Same soft delete as deleteMessageForMe, told apart only by deleted_scope = 1 instead of 0.
    driver.execute(1_214_546_728, """UPDATE messages SET deleted_at = strftime('%s','now')*1000, deleted_scope = 1 WHERE message_id = ?""", 1) {
          bindString(1, message_id)
        }
    notifyQueries(1_214_546_728) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  public override fun updateMessageStatus(status: Long, message_id: String): Unit {
    // A message_id with no row changes nothing and raises no error; listeners are notified either
    // way.
    driver.execute(-101_187_776, """UPDATE messages SET status = ? WHERE message_id = ?""", 2) {
          bindLong(1, status)
          bindString(2, message_id)
        }
    // Status changes notify selectUnsyncedMessages too, so anything watching that query re-reads
    // on every status update.
    notifyQueries(-101_187_776) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }
}
