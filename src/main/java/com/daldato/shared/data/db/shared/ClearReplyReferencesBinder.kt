package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * SQLDelight statement binder for [clearReplyReferences].
 * Binds placeholders in declaration order.
 */
internal class ClearReplyReferencesBinder(
    private val reply_to: String?,
) : (SqlPreparedStatement) -> Unit {
    /**
     * reply_to is nullable; a null binds SQL NULL, which an equality test in SQL never matches.
     */
    override fun invoke(statement: SqlPreparedStatement) {
        statement.bindString(1, reply_to)
    }
}
