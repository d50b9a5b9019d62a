package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Each statement below notifies the cached queries that read the tables it changes.
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  override fun markMessageExpired(expired_at: Long?, message_id: String) {
    // The parameter count of 2 must match the placeholders, and binding runs in order from index
    // 1.
    driver.execute(-1786254181, """UPDATE message_expiry SET expired_at = ? WHERE message_id = ?""", 2) {
      var parameterIndex = 1
      bindLong(parameterIndex++, expired_at)
      bindString(parameterIndex++, message_id)
    }
    // The expiry queries and due-message selection read message_expiry and are refreshed after
    // this change.
    notifyQueries(-1786254181) {
      database.saatvaDatabaseQueries.backupExpiry +
          database.saatvaDatabaseQueries.selectMessageExpiry +
          database.saatvaDatabaseQueries.selectDueMessages
    }
  }

  override fun clearReplyReferences(reply_to: String?) {
    // A null argument switches the clause to "IS ?", because "reply_to = NULL" is never true in
    // SQL and would match no rows; the text then varies, so the statement passes no cache
    // identifier.
    val reply_to_ = if (reply_to == null) "reply_to IS ?" else "reply_to = ?"
    driver.execute(null, """UPDATE messages SET reply_to = NULL WHERE $reply_to_""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, reply_to)
        }
    notifyQueries(1930818133) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String,
  ) {
    // The tombstone keeps the row but clears the cached plaintext, reply link and metadata,
    // resetting reactions to an empty JSON object and the metadata lists to empty JSON arrays, so
    // a deleted message keeps no readable content.
    driver.execute(-933841140, """
    |UPDATE messages SET deleted_at = ?, deleted_scope = ?,
    | plaintext_cache_content = NULL, plaintext_cache_media_refs = NULL, plaintext_cache_encrypted_with = NULL,
    | reply_to = NULL, reactions = '{}', metadata_mentions = '[]', metadata_links = '[]', metadata_hashtags = '[]', metadata_language_hints = '[]'
    |WHERE message_id = ?
    """.trimMargin(), 3) {
          var parameterIndex = 1
          bindLong(parameterIndex++, deleted_at)
          bindLong(parameterIndex++, deleted_scope)
          bindString(parameterIndex++, message_id)
        }
    notifyQueries(-933841140) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages
    }
  }

  override fun eraseExpiredMessage(message_id: String) {
    // Removing the message row can affect the media queries too, so they are notified along with
    // the message ones.
    driver.execute(-182800360, """DELETE FROM messages WHERE message_id = ?""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, message_id)
        }
    notifyQueries(-182800360) {
      database.saatvaDatabaseQueries.searchMessages +
          database.saatvaDatabaseQueries.selectMessageById +
          database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMessagesByConversation +
          database.saatvaDatabaseQueries.selectUnsyncedMessages +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun eraseExpiredMedia(message_id: String?) {
    // Null switches to "message_id IS ?" so rows with a null message_id are matched, because "=
    // NULL" never matches; the varying text is why the identifier is null.
    val message_id_ = if (message_id == null) "message_id IS ?" else "message_id = ?"
    driver.execute(null, """DELETE FROM media_refs WHERE $message_id_""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, message_id)
        }
    notifyQueries(-67243979) {
      database.saatvaDatabaseQueries.selectMediaByConversation +
          database.saatvaDatabaseQueries.selectMediaById +
          database.saatvaDatabaseQueries.selectMediaByMessage
    }
  }

  override fun startRestore(reference: String) {
    // The row id is fixed at 1, so only one restore can be in progress; a second insert before
    // finishRestore hits the existing id and fails unless the table's definition says otherwise.
    driver.execute(66460444, """INSERT INTO restore_progress(id,reference) VALUES (1, ?)""", 1) {
          var parameterIndex = 1
          bindString(parameterIndex++, reference)
        }
    notifyQueries(66460444) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun completeRestoreSql() {
    // Marks the SQL stage of the single restore row done; with no row present this updates nothing
    // and raises no error.
    driver.execute(-1005099575, """UPDATE restore_progress SET sql_complete = 1 WHERE id = 1""", 0)
    notifyQueries(-1005099575) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun finishRestore() {
    // Deleting row 1 ends the restore and lets startRestore insert again.
    driver.execute(1453016363, """DELETE FROM restore_progress WHERE id = 1""", 0)
    notifyQueries(1453016363) {
      database.saatvaDatabaseQueries.restoreProgress
    }
  }

  override fun enqueueRetention(kind: String, reference: String) {
    // OR IGNORE makes enqueueing the same kind and reference again a no-op, if the table holds a
    // uniqueness rule on them, so callers may retry freely.
    driver.execute(-1222682298, """INSERT OR IGNORE INTO retention_jobs(kind,reference) VALUES (?, ?)""", 2) {
          var parameterIndex = 1
          bindString(parameterIndex++, kind)
          bindString(parameterIndex++, reference)
        }
    notifyQueries(-1222682298) {
      database.saatvaDatabaseQueries.retentionJobs
    }
  }

  override fun completeRetention(kind: String, reference: String) {
    // Removes the job that matches both kind and reference; a pair that was never enqueued deletes
    // nothing.
    driver.execute(1948805269, """DELETE FROM retention_jobs WHERE kind = ? AND reference = ?""", 2) {
          var parameterIndex = 1
          bindString(parameterIndex++, kind)
          bindString(parameterIndex++, reference)
        }
    notifyQueries(1948805269) {
      database.saatvaDatabaseQueries.retentionJobs
    }
  }

  override fun unlinkLastMessages() {
    // Clears the pointer on every conversation with no WHERE clause, so rows left in conversations
    // stop pointing at messages that are about to be erased.
    driver.execute(1913038597, """UPDATE conversations SET last_message_id = NULL""", 0)
    notifyQueries(1913038597) {
      database.saatvaDatabaseQueries.selectAllConversations +
          database.saatvaDatabaseQueries.selectPinnedConversations +
          database.saatvaDatabaseQueries.selectArchivedConversations +
          database.saatvaDatabaseQueries.selectConversationById
    }
  }

  override fun wipeConversations() {
    // Listeners for sessions, sender keys, messages, media and sync state are told as well, since
    // those queries read conversations or rows tied to it.
    driver.execute(-1298175495, """DELETE FROM conversations""", 0)
    notifyQueries(-1298175495) {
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

  override fun wipeCommunities() {
    // Unlike the other statements, nothing is notified here, so cached queries over communities
    // keep their old results until they are run again.
    driver.execute(-682772944, """DELETE FROM communities""", 0)
  }

  override fun wipeUsers() {
    // Many of the queries listed below read users through joins, so all of them must be told when
    // the table is emptied.
    driver.execute(1523121329, """DELETE FROM users""", 0)
    notifyQueries(1523121329) {
      database.saatvaDatabaseQueries.selectPhotoById +
          database.saatvaDatabaseQueries.selectConsentRecord +
          database.saatvaDatabaseQueries.selectAllDevices +
          database.saatvaDatabaseQueries.selectConsentType +
          database.saatvaDatabaseQueries.selectPrivacy +
          database.saatvaDatabaseQueries.selectBlockedContacts +
          database.saatvaDatabaseQueries.selectActiveDevices +
          database.saatvaDatabaseQueries.selectAccountSettings +
          database.saatvaDatabaseQueries.selectLegalHistory +
          database.saatvaDatabaseQueries.searchContacts +
          database.saatvaDatabaseQueries.selectOnboarding +
          database.saatvaDatabaseQueries.selectAllConsentRecords +
          database.saatvaDatabaseQueries.selectAllContacts +
          database.saatvaDatabaseQueries.selectDeviceById +
          database.saatvaDatabaseQueries.selectAccountContactBlock +
          database.saatvaDatabaseQueries.selectSmartPreference +
          database.saatvaDatabaseQueries.selectContactById +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUser +
          database.saatvaDatabaseQueries.selectCallParticipants +
          database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
          database.saatvaDatabaseQueries.selectBlock +
          database.saatvaDatabaseQueries.selectPhotoByHash +
          database.saatvaDatabaseQueries.selectConversationParticipants +
          database.saatvaDatabaseQueries.selectParticipantUser +
          database.saatvaDatabaseQueries.backupUsers
    }
  }
}
