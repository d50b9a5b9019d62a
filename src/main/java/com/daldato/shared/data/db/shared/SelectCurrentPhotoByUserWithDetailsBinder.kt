/*
 * Function object that writes the held details query's user_id into placeholder 1 of the given
 * prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCurrentPhotoByUserWithDetailsBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectCurrentPhotoByUserWithDetailsQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
