package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectSmartPreferenceQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectSmartPreferenceQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectSmartPreferenceQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * Only one placeholder exists; binding index 2 would fail because the statement has just one
     * parameter.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.user_id)
    }
}
