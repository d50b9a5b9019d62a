/*
 * Binds one media row's fifteen values to a SQLDelight prepared statement by position, for use as
 * the binder of an insert. Nullable fields pass their null straight to bindString or bindLong,
 * which writes SQL NULL.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertMediaBinder(
  private val mediaId: String,
  private val conversationId: String,
  private val messageId: String?,
  private val type: Long,
  private val mimeType: String,
  private val sizeBytes: Long,
  private val sha256: ByteArray,
  private val encryptedBlobUri: String,
  private val thumbnailUri: String,
  private val width: Long?,
  private val height: Long?,
  private val durationMs: Long?,
  private val uploadedAt: Long,
  private val uploadStatus: Long,
  private val encryptionKey: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, mediaId)
    statement.bindString(2, conversationId)
    // messageId may be null, so a media row can be stored with no linked message.
    statement.bindString(3, messageId)
    statement.bindLong(4, type)
    statement.bindString(5, mimeType)
    statement.bindLong(6, sizeBytes)
    // The sha256 digest goes in as a raw blob through bindBytes.
    statement.bindBytes(7, sha256)
    statement.bindString(8, encryptedBlobUri)
    statement.bindString(9, thumbnailUri)
    // width, height and durationMs bind NULL when the caller has no value for them.
    statement.bindLong(10, width)
    statement.bindLong(11, height)
    statement.bindLong(12, durationMs)
    statement.bindLong(13, uploadedAt)
    statement.bindLong(14, uploadStatus)
    statement.bindString(15, encryptionKey)
  }
}
