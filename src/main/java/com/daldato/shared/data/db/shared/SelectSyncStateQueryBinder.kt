package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectSyncStateQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectSyncStateQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectSyncStateQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * device_id goes to index 1 and conversation_id to index 2; both are strings, so the compiler
     * cannot catch a swap.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.device_id)
        statement.bindString(2, query.conversation_id)
    }
}
