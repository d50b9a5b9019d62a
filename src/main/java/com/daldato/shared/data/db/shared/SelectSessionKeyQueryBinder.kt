package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight query binder for [SelectSessionKeyQuery].
 * Binds the query's parameters to the positional placeholders.
 */
internal class SelectSessionKeyQueryBinder(
    private val query: SaatvaDatabaseQueriesImpl.SelectSessionKeyQuery<*>,
) : (SqlPreparedStatement) -> Unit {
    /**
     * Both parameters are strings, so a swapped order compiles and runs but looks up the wrong
     * session key.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, query.conversation_id)
        statement.bindString(2, query.sender_device_id)
    }
}
