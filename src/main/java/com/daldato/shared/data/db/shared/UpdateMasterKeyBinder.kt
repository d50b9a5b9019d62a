/*
 * Binds keyMaterial as the only parameter, at position 1, through bindBytes when applied to a
 * prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMasterKeyBinder(
  private val keyMaterial: ByteArray
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindBytes(1, keyMaterial)
  }
}
