package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectPrivacyQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectPrivacyQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectPrivacyQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * SQLDelight placeholders are 1-based, so the single user_id parameter binds to index 1, not
     * 0.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.user_id)
    }
}
