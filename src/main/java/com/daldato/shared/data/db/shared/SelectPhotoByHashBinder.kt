/*
 * Function object that fills two positional placeholders, user_id at 1 and sha256 at 2, so both
 * values narrow the lookup.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPhotoByHashBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectPhotoByHashQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.sha256)
  }
}
