/*
 * Binds a backup id and a blob reference, both as strings, to placeholders 1 and 2 of the prepared
 * statement it is invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertBackupBlobRefBinding(
  private val backup_id: String,
  private val blob_ref: String
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, backup_id)
    it.bindString(2, blob_ref)
  }
}
