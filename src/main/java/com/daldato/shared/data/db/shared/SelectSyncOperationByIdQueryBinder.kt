package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectSyncOperationByIdQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectSyncOperationByIdQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectSyncOperationByIdQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * operation_id fills the sole placeholder at index 1, the first position SQLDelight accepts.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.operation_id)
    }
}
