/*
 * Binds data categories and capability to statement placeholders 1 and 2, so the SQL must list
 * them in that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RevokeConsentRecordBinder(
    private val dataCategories: String,
    private val capability: String,
) : Function1<SqlPreparedStatement, Unit> {
    public override fun invoke(execute: SqlPreparedStatement): Unit {
      execute.bindString(1, dataCategories)
      execute.bindString(2, capability)
    }
}
