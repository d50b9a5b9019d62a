/*
 * Function object that fills two positional placeholders, user_id at 1 and photo_id at 2; their
 * order must stay fixed.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPhotoByIdBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectPhotoByIdQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.photo_id)
  }
}
