/*
 * Binds a call id and a storage key, both as strings, to placeholders 1 and 2 of the statement it
 * is invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertCallReferenceStorageBinding(
  private val call_id: String,
  private val storage_key: String
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, call_id)
    it.bindString(2, storage_key)
  }
}
