package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectProtectedKeyRefQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectProtectedKeyRefQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectProtectedKeyRefQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * Index order must match the placeholder order in the SQL text: kind, then context_id, then
     * sender_device_id.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.kind)
        statement.bindString(2, query.context_id)
        statement.bindString(3, query.sender_device_id)
    }
}
