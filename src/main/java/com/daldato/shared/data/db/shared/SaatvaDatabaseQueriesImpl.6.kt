package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Each write runs its SQL and then notifies the queries that depend on the changed tables.
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * @param recording_ref_id is nullable
   * @param transcript_ref_id is nullable
   * @param summary_ref_id is nullable
   * @param metadata_sfu_endpoint is nullable
   * @param metadata_e2ee_key_fingerprint is nullable
   * @param metadata_avg_latency_ms is nullable
   * @param metadata_packet_loss_percent is nullable
   * @param metadata_jitter_ms is nullable
   */
  override fun updateCall(
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
    call_id: String,
  ) {
    // The statement identifier is also the key passed to notifyQueries below, so both must change
    // together. There are 16 placeholders, and the table's key, call_id, is bound last at index
    // 15, after the 15 SET columns.
    driver.execute(-1517488617, """
        |UPDATE calls SET type = ?, initiator_device_id = ?,
        |    started_at = ?, connected_at = ?, ended_at = ?,
        |    end_reason = ?, recording_ref_id = ?,
        |    transcript_ref_id = ?, summary_ref_id = ?,
        |    metadata_ice_servers = ?, metadata_sfu_endpoint = ?,
        |    metadata_e2ee_key_fingerprint = ?,
        |    metadata_avg_latency_ms = ?,
        |    metadata_packet_loss_percent = ?, metadata_jitter_ms = ?
        |WHERE call_id = ?
        """.trimMargin(), 16) {
          bindLong(0, type)
          bindString(1, initiator_device_id)
          bindLong(2, started_at)
          // bindLong and bindDouble accept null for the nullable columns and store SQL NULL.
          // Clearing a field therefore requires passing null, because every column is always
          // overwritten.
          bindLong(3, connected_at)
          bindLong(4, ended_at)
          bindLong(5, end_reason)
          bindString(6, recording_ref_id)
          bindString(7, transcript_ref_id)
          bindString(8, summary_ref_id)
          bindString(9, metadata_ice_servers)
          bindString(10, metadata_sfu_endpoint)
          bindString(11, metadata_e2ee_key_fingerprint)
          bindDouble(12, metadata_avg_latency_ms)
          bindDouble(13, metadata_packet_loss_percent)
          bindDouble(14, metadata_jitter_ms)
          bindString(15, call_id)
        }
    // Only the call queries are refreshed here. deleteCall also refreshes the reference-storage
    // and participant queries, so an update that affects those views will not re-emit them.
    notifyQueries(-1517488617, {
      database.saatvaDatabaseQueries.getSelectCallById() +
      database.saatvaDatabaseQueries.getSelectRecentCalls() +
      database.saatvaDatabaseQueries.getSelectAllCalls()
    })
  }

  override fun deleteCall(call_id: String) {
    driver.execute(543031801, "DELETE FROM calls WHERE call_id = ?", 1) {
          bindString(0, call_id)
        }
    // A deleted call can change the participant and reference-storage results too, so those
    // listeners are notified along with the call lists.
    notifyQueries(543031801, {
      database.saatvaDatabaseQueries.getSelectCallById() +
      database.saatvaDatabaseQueries.getSelectRecentCalls() +
      database.saatvaDatabaseQueries.getSelectCallReferenceStorage() +
      database.saatvaDatabaseQueries.getSelectAllCalls() +
      database.saatvaDatabaseQueries.getSelectCallParticipants()
    })
  }

  /**
   * @param message_id is nullable
   * @param thumbnail_uri is nullable
   * @param width is nullable
   * @param height is nullable
   * @param duration_ms is nullable
   */
  override fun insertMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) {
    // INSERT OR REPLACE replaces any row that conflicts on a unique key, so inserting an existing
    // media_id overwrites all of its columns.
    driver.execute(682137435, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
          bindString(0, media_id)
          bindString(1, conversation_id)
          bindString(2, message_id)
          bindLong(3, type)
          bindString(4, mime_type)
          bindLong(5, size_bytes)
          bindBytes(6, sha256)
          bindString(7, encrypted_blob_uri)
          bindString(8, thumbnail_uri)
          bindLong(9, width)
          bindLong(10, height)
          bindLong(11, duration_ms)
          bindLong(12, uploaded_at)
          bindLong(13, upload_status)
          bindString(14, encryption_key)
        }
    notifyQueries(682137435, {
      database.saatvaDatabaseQueries.getSelectMediaByConversation() +
      database.saatvaDatabaseQueries.getSelectMediaById() +
      database.saatvaDatabaseQueries.getSelectMediaByMessage()
    })
  }

  /**
   * @param message_id is nullable
   * @param thumbnail_uri is nullable
   * @param width is nullable
   * @param height is nullable
   * @param duration_ms is nullable
   */
  override fun updateMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) {
    // The SQL is the same INSERT OR REPLACE that insertMedia uses, so an update on an unknown
    // media_id creates the row instead of doing nothing, and every column is rewritten. Its
    // statement identifier and notify key differ from insertMedia's, so the two are cached and
    // invalidated separately.
    driver.execute(211839819, """
        |INSERT OR REPLACE INTO media_refs (
        |    media_id, conversation_id, message_id, type, mime_type, size_bytes,
        |    sha256, encrypted_blob_uri, thumbnail_uri, width, height, duration_ms,
        |    uploaded_at, upload_status, encryption_key
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 15) {
          bindString(0, media_id)
          bindString(1, conversation_id)
          bindString(2, message_id)
          bindLong(3, type)
          bindString(4, mime_type)
          bindLong(5, size_bytes)
          bindBytes(6, sha256)
          bindString(7, encrypted_blob_uri)
          bindString(8, thumbnail_uri)
          bindLong(9, width)
          bindLong(10, height)
          bindLong(11, duration_ms)
          bindLong(12, uploaded_at)
          bindLong(13, upload_status)
          bindString(14, encryption_key)
        }
    notifyQueries(211839819, {
      database.saatvaDatabaseQueries.getSelectMediaByConversation() +
      database.saatvaDatabaseQueries.getSelectMediaById() +
      database.saatvaDatabaseQueries.getSelectMediaByMessage()
    })
  }

  override fun deleteMedia(media_id: String) {
    driver.execute(-336536663, "DELETE FROM media_refs WHERE media_id = ?", 1) {
          bindString(0, media_id)
        }
    notifyQueries(-336536663, {
      database.saatvaDatabaseQueries.getSelectMediaByConversation() +
      database.saatvaDatabaseQueries.getSelectMediaById() +
      database.saatvaDatabaseQueries.getSelectMediaByMessage()
    })
  }

  override fun upsertPhoto(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) {
    // Replacing on conflict keeps a single row per key, so re-uploading the same photo overwrites
    // it. is_current is written as given, and no other row for the user is cleared here.
    driver.execute(203401459, """
        |INSERT OR REPLACE INTO profile_photos (
        |    user_id, photo_id, attachment_id, mime_type, size_bytes, sha256, uploaded_at, is_current
        |) VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindString(0, user_id)
          bindString(1, photo_id)
          bindString(2, attachment_id)
          bindString(3, mime_type)
          bindLong(4, size_bytes)
          bindString(5, sha256)
          bindLong(6, uploaded_at)
          bindLong(7, is_current)
        }
    notifyQueries(203401459, {
      database.saatvaDatabaseQueries.getSelectPhotoById() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUser() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() +
      database.saatvaDatabaseQueries.getSelectPhotoByHash()
    })
  }

  override fun removePhoto(user_id: String, photo_id: String) {
    // Both keys are required, so only the named photo of that user is deleted. If no row matches,
    // nothing is removed, but the queries are still notified.
    driver.execute(494606014, "DELETE FROM profile_photos WHERE user_id = ? AND photo_id = ?", 2) {
          bindString(0, user_id)
          bindString(1, photo_id)
        }
    notifyQueries(494606014, {
      database.saatvaDatabaseQueries.getSelectPhotoById() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUser() +
      database.saatvaDatabaseQueries.getSelectCurrentPhotoByUserWithDetails() +
      database.saatvaDatabaseQueries.getSelectPhotoByHash()
    })
  }

  override fun upsertSyncState(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  ) {
    // The whole sync state is replaced on each call. merkle_root is stored as raw bytes and
    // vector_clock as text, exactly as passed in.
    driver.execute(-2131737353, """
        |INSERT OR REPLACE INTO sync_states (
        |    device_id, conversation_id, merkle_root, vector_clock, last_synced_at, pending_operations
        |) VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, device_id)
          bindString(1, conversation_id)
          bindBytes(2, merkle_root)
          bindString(3, vector_clock)
          bindLong(4, last_synced_at)
          bindString(5, pending_operations)
        }
    notifyQueries(-2131737353, { database.saatvaDatabaseQueries.getSelectSyncState() })
  }

  override fun insertSyncOperation(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) {
    // Plain INSERT, so a repeated operation_id fails instead of replacing the row. payload may be
    // null.
    driver.execute(121461123, """
        |INSERT INTO sync_operations (operation_id, type, target_id, payload, timestamp, acknowledged_by)
        |VALUES (?, ?, ?, ?, ?, ?)
        """.trimMargin(), 6) {
          bindString(0, operation_id)
          bindLong(1, type)
          bindString(2, target_id)
          bindBytes(3, payload)
          bindLong(4, timestamp)
          bindString(5, acknowledged_by)
        }
    notifyQueries(121461123, {
      database.saatvaDatabaseQueries.getSelectAllSyncOperations() +
      database.saatvaDatabaseQueries.getSelectSyncOperationById() +
      database.saatvaDatabaseQueries.getSelectPendingSyncOperations()
    })
  }

  /**
   * acknowledged_by is overwritten, not appended, so the caller must pass the full new value. The
   * pending-operations query is refreshed because this column feeds it.
   */
  override fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String) {
    driver.execute(156193568, "UPDATE sync_operations SET acknowledged_by = ? WHERE operation_id = ?", 2) {
          bindString(0, acknowledged_by)
          bindString(1, operation_id)
        }
    notifyQueries(156193568, {
      database.saatvaDatabaseQueries.getSelectAllSyncOperations() +
      database.saatvaDatabaseQueries.getSelectSyncOperationById() +
      database.saatvaDatabaseQueries.getSelectPendingSyncOperations()
    })
  }

  override fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // Plain INSERT with no conflict clause, so reusing an existing id throws rather than silently
    // resetting a queued item's attempts.
    driver.execute(-1355266133, """
        |INSERT INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, id)
          bindBytes(1, payload)
          bindLong(2, attempts)
          bindLong(3, next_retry_at)
          bindLong(4, created_at)
        }
    notifyQueries(-1355266133, { database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems() })
  }

  override fun dequeueOutboundQueueItem() {
    // Removes at most one row: the oldest item whose next_retry_at has passed.
    // strftime('%s','now') gives Unix seconds, so multiplying by 1000 compares against
    // next_retry_at stored in milliseconds. If nothing is due, the subquery yields NULL, no row
    // matches, and the delete is a no-op.
    driver.execute(554662580, """
        |DELETE FROM outbound_queue WHERE id = (
        |    SELECT id FROM outbound_queue
        |    WHERE next_retry_at <= strftime('%s','now')*1000
        |    ORDER BY next_retry_at ASC LIMIT 1
        |)
        """.trimMargin(), 0)
    // Listeners are notified even when no row was due and nothing was deleted.
    notifyQueries(554662580, { database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems() })
  }

  override fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) {
    // INSERT OR REPLACE lets a retried item overwrite its own row by id with new attempts and
    // next_retry_at values. This differs from insertOutboundQueueItem, where a duplicate id fails
    // instead of replacing.
    driver.execute(-383431962, """
        |INSERT OR REPLACE INTO outbound_queue (id, payload, attempts, next_retry_at, created_at)
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(0, id)
          bindBytes(1, payload)
          bindLong(2, attempts)
          bindLong(3, next_retry_at)
          bindLong(4, created_at)
        }
    notifyQueries(-383431962, { database.saatvaDatabaseQueries.getSelectPendingOutboundQueueItems() })
  }
}
