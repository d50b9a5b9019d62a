package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [completeRetention].
 * Binds placeholders in declaration order.
 */
internal class CompleteRetentionBinder(
    private val kind: String,
    private val reference: String,
) : (SqlPreparedStatement) -> Unit {
    /**
     * kind binds at index 1 and reference at index 2; both are strings, so order is not
     * type-checked.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, kind)
        statement.bindString(2, reference)
    }
}
