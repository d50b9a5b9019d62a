/*
 * Function object that fills two positional placeholders, user_id at 1 and device_id at 2;
 * swapping them would cross the values.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectOnboardingBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectOnboardingQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
    statement.bindString(2, query.device_id)
  }
}
