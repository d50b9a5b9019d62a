/*
 * Binds a photo's eight fields to a prepared statement in declaration order when invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Each bind call puts one field at a 1-based parameter index, so reordering the bind calls changes
 * which column receives which value.
 */
internal class UpsertPhotoBinder(
  private val user_id: String,
  private val photo_id: String,
  private val attachment_id: String,
  private val mime_type: String,
  private val size_bytes: Long,
  private val sha256: String,
  private val uploaded_at: Long,
  private val is_current: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, user_id)
    statement.bindString(2, photo_id)
    statement.bindString(3, attachment_id)
    statement.bindString(4, mime_type)
    statement.bindLong(5, size_bytes)
    statement.bindString(6, sha256)
    statement.bindLong(7, uploaded_at)
    statement.bindLong(8, is_current)
  }
}
