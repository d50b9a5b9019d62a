/*
 * Function object that copies the held query's user_id into placeholder 1 of the prepared
 * statement passed to it.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCurrentPhotoByUserBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectCurrentPhotoByUserQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
