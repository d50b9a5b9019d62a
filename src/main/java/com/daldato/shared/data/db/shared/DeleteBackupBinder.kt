package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [deleteBackup].
 * Binds placeholders in declaration order.
 */
internal class DeleteBackupBinder(
    private val backup_id: String,
) : (SqlPreparedStatement) -> Unit {
    /**
     * backup_id is the only parameter and fills placeholder 1.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, backup_id)
    }
}
