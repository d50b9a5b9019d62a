package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [advanceIdentityGeneration].
 * Binds placeholders in declaration order.
 */
internal class AdvanceIdentityGenerationBinder(
    private val generation: Long,
    private val purpose: String,
) : (SqlPreparedStatement) -> Unit {
    /**
     * generation binds as a Long at index 1 ahead of purpose, matching the declared parameter
     * order.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindLong(1, generation)
        statement.bindString(2, purpose)
    }
}
