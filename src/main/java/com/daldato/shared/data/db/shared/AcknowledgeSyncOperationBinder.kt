package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [acknowledgeSyncOperation].
 * Binds placeholders in declaration order.
 */
internal class AcknowledgeSyncOperationBinder(
    private val acknowledged_by: String?,
    private val operation_id: String,
) : (SqlPreparedStatement) -> Unit {
    /**
     * acknowledged_by is nullable; bindString with null binds SQL NULL rather than an empty
     * string.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, acknowledged_by)
        statement.bindString(2, operation_id)
    }
}
