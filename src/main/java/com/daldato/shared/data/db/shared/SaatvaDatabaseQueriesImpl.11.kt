package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * The delete matches on the ordered pair, so removing (A, B) leaves any (B, A) row in place.
   * selectBlock listeners are notified even when no row matched.
   */
  override fun removeBlock(blocker_user_id: String, blocked_user_id: String) {
    driver.execute(481795353, """DELETE FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?""", 2) {
          bindString(0, blocker_user_id)
          bindString(1, blocked_user_id)
        }
    notifyQueries(481795353) { database.saatvaDatabaseQueries.selectBlock }
  }

  override fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  ) {
    // Reports are written without notifyQueries, so no observed query refreshes after an insert
    // here.
    driver.execute(-544921645, """INSERT INTO reported_users(reporter_user_id,reported_user_id,reason,reported_at) VALUES (?, ?, ?, ?)""", 4) {
          bindString(0, reporter_user_id)
          bindString(1, reported_user_id)
          bindString(2, reason)
          bindLong(3, reported_at)
        }
  }

  override fun ensureProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ) {
    // INSERT OR IGNORE makes this idempotent: calling it again for an existing row leaves that
    // row, including its initialized flag, unchanged, assuming a uniqueness constraint on these
    // columns.
    driver.execute(1764702612, """INSERT OR IGNORE INTO protected_key_refs(kind, context_id, sender_device_id) VALUES (?, ?, ?)""", 3) {
          bindString(0, kind)
          bindString(1, context_id)
          bindString(2, sender_device_id)
        }
    notifyQueries(1764702612) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  override fun markProtectedKeyRefInitialized(id: Long) {
    driver.execute(-812455313, """UPDATE protected_key_refs SET initialized = 1 WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    notifyQueries(-812455313) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  override fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String) {
    driver.execute(-468126803, """DELETE FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?""", 2) {
          bindString(0, conversation_id)
          bindString(1, sender_device_id)
        }
    // Both the existence check and the key lookup read session_keys, so both must refresh after a
    // delete.
    notifyQueries(-468126803) { database.saatvaDatabaseQueries.legacySessionKeyExists +
            database.saatvaDatabaseQueries.selectSessionKey }
  }

  override fun deleteLegacySenderKey(group_id: String, sender_device_id: String) {
    driver.execute(-36537434, """DELETE FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?""", 2) {
          bindString(0, group_id)
          bindString(1, sender_device_id)
        }
    // Both queries read group_sender_keys, so both are notified.
    notifyQueries(-36537434) { database.saatvaDatabaseQueries.legacySenderKeyExists +
            database.saatvaDatabaseQueries.selectSenderKey }
  }

  override fun insertCallParticipant(
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) {
    // joined_at and left_at may be null; bindLong writes SQL NULL for them.
    driver.execute(-251194196, """
        |INSERT INTO call_participants(call_id, user_id, device_id, joined_at, left_at, role, media_state, position)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, call_id)
          bindString(1, user_id)
          bindString(2, device_id)
          bindLong(3, joined_at)
          bindLong(4, left_at)
          bindLong(5, role)
          bindLong(6, media_state)
          bindLong(7, position)
        }
    notifyQueries(-251194196) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  override fun deleteCallParticipants(call_id: String) {
    // Removes every participant of the call at once; a call with no rows is a no-op that still
    // notifies.
    driver.execute(-1751048135, """DELETE FROM call_participants WHERE call_id = ?""", 1) {
          bindString(0, call_id)
        }
    notifyQueries(-1751048135) { database.saatvaDatabaseQueries.selectCallParticipants }
  }

  override fun insertCallReferenceStorage(call_id: String, storage_key: String) {
    driver.execute(986791639, """INSERT INTO call_reference_storage(call_id, storage_key) VALUES (?, ?)""", 2) {
          bindString(0, call_id)
          bindString(1, storage_key)
        }
    notifyQueries(986791639) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  override fun deleteCallReferenceStorage(call_id: String) {
    driver.execute(-135654199, """DELETE FROM call_reference_storage WHERE call_id = ?""", 1) {
          bindString(0, call_id)
        }
    notifyQueries(-135654199) { database.saatvaDatabaseQueries.selectCallReferenceStorage }
  }

  override fun insertBackupBlobRef(backup_id: String, blob_ref: String) {
    driver.execute(1904759819, """INSERT INTO backup_blob_refs(backup_id, blob_ref) VALUES (?, ?)""", 2) {
          bindString(0, backup_id)
          bindString(1, blob_ref)
        }
    notifyQueries(1904759819) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  override fun deleteBackupBlobRef(backup_id: String) {
    driver.execute(-953783719, """DELETE FROM backup_blob_refs WHERE backup_id = ?""", 1) {
          bindString(0, backup_id)
        }
    notifyQueries(-953783719) { database.saatvaDatabaseQueries.selectBackupBlobRef }
  }

  override fun secureLegacyDeletion() {
    driver.execute(1255744862, """PRAGMA secure_delete = 1""", 0)
  }

  private inner class SelectConversationByIdQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationById, mapper) {
    /**
     * Each Query subclass is re-run when notifyQueries fires for the listener list it was built
     * with.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1521588065, """SELECT * FROM conversations WHERE conversation_id = ?""", 1) {
          bindString(0, conversation_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationById"
  }

  private inner class SelectMessagesByConversationQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessagesByConversation, mapper) {
    /**
     * Ordered by sent_at descending, so the first row is the most recent message.
     */
    override fun execute(): SqlCursor = driver.executeQuery(1417277010, """SELECT * FROM messages WHERE conversation_id = ? ORDER BY sent_at DESC""", 1) {
          bindString(0, conversation_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessagesByConversation"
  }

  private inner class SelectMessageByIdQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-477660019, """SELECT * FROM messages WHERE message_id = ?""", 1) {
          bindString(0, message_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageById"
  }

  private inner class SearchMessagesQuery<out T : Any>(
    public val conversation_id: String,
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchMessages, mapper) {
    /**
     * The search term is bound, not spliced into the SQL, so quotes in it cannot change the
     * statement; % or _ typed by the user still act as LIKE wildcards. Only rows with a matching
     * messages_fts entry for this conversation are returned, newest first.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-956836252, """
    |SELECT m.* FROM messages m
    |JOIN messages_fts fts ON m.message_id = fts.message_id
    |WHERE fts.conversation_id = ? AND fts.content LIKE '%' || ? || '%'
    |ORDER BY m.sent_at DESC
    """.trimMargin(), 2) {
          bindString(0, conversation_id)
          bindString(1, query)
        }

    override fun toString(): String = "SaatvaDatabase.sq:searchMessages"
  }

  private inner class SelectContactByIdQuery<out T : Any>(
    public val contact_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectContactById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(436333606, """SELECT * FROM contacts WHERE contact_id = ?""", 1) {
          bindString(0, contact_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectContactById"
  }

  private inner class SearchContactsQuery<out T : Any>(
    public val query: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(searchContacts, mapper) {
    /**
     * The same term is bound twice because each ? is a separate parameter; a row matches if either
     * column contains it. An empty term matches every row whose display_name or phone_hash is not
     * null.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-1062193813, """SELECT * FROM contacts WHERE display_name LIKE '%' || ? || '%' OR phone_hash LIKE '%' || ? || '%'""", 2) {
          bindString(0, query)
          bindString(1, query)
        }

    override fun toString(): String = "SaatvaDatabase.sq:searchContacts"
  }

  private inner class SelectAccountContactBlockQuery<out T : Any>(
    public val owner: String,
    public val target: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectAccountContactBlock, mapper) {
    /**
     * With a null target the operator becomes IS, because "= NULL" never matches in SQL; IS NULL
     * finds rows whose contact_user_id is null. The statement text varies with target, so no cache
     * identifier is passed and it is prepared on each run.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """SELECT EXISTS(SELECT 1 FROM contacts WHERE owner_user_id = ? AND contact_user_id ${ if (target ==
          null)
        "IS" else "=" } ? AND blocked = 1)""", 2) {
          bindString(0, owner)
          bindString(1, target)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectAccountContactBlock"
  }

  private inner class SelectDeviceByIdQuery<out T : Any>(
    public val device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDeviceById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(239237300, """SELECT * FROM devices WHERE device_id = ?""", 1) {
          bindString(0, device_id)
        }

    override fun toString(): String = "SaatvaDatabase.sq:selectDeviceById"
  }
}
