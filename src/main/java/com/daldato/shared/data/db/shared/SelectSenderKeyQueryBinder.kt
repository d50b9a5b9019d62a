package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectSenderKeyQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectSenderKeyQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectSenderKeyQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * group_id binds first and sender_device_id second; swapping them would silently match the
     * wrong row, not fail.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.group_id)
        statement.bindString(2, query.sender_device_id)
    }
}
