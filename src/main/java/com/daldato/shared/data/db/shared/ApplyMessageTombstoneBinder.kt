/*
 * Binds a message tombstone's deletion time, deletion scope and message id to the three
 * placeholders of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [applyMessageTombstone].
 * Binds placeholders in declaration order.
 */
internal class ApplyMessageTombstoneBinder(
    private val deleted_at: Long?,
    private val deleted_scope: Long?,
    private val message_id: String,
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        // Indices start at 1, as SQL placeholders do, and a null value binds SQL NULL.
        statement.bindLong(1, deleted_at)
        statement.bindLong(2, deleted_scope)
        statement.bindString(3, message_id)
    }
}
