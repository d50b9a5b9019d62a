/*
 * Binds a purpose string to placeholder 1 and the raw key bytes to placeholder 2, using bindBytes
 * for the byte array.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertIdentityKeyBinding(
  private val purpose: String,
  private val key_material: ByteArray
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, purpose)
    it.bindBytes(2, key_material)
  }
}
