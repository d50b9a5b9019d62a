/*
 * Binds fifteen media values to parameters 1 through 15 of a prepared statement when invoked as a
 * (SqlPreparedStatement) -> Unit; every value is fixed at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMediaBinder(
  private val mediaId: String,
  private val conversationId: String,
  private val messageId: String,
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
  private val encryptionKey: String
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, mediaId)
    execute.bindString(2, conversationId)
    execute.bindString(3, messageId)
    execute.bindLong(4, type)
    execute.bindString(5, mimeType)
    execute.bindLong(6, sizeBytes)
    // sha256 is a ByteArray and goes through bindBytes, while encryptionKey at 15 is bound as a
    // String.
    execute.bindBytes(7, sha256)
    execute.bindString(8, encryptedBlobUri)
    execute.bindString(9, thumbnailUri)
    // width, height and durationMs are Long? and are passed to bindLong unchanged.
    execute.bindLong(10, width)
    execute.bindLong(11, height)
    execute.bindLong(12, durationMs)
    execute.bindLong(13, uploadedAt)
    execute.bindLong(14, uploadStatus)
    execute.bindString(15, encryptionKey)
  }
}
