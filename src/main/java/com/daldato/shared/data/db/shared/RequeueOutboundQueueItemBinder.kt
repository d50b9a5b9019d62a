/*
 * Binds the id, payload bytes, attempt count, next retry time and creation time to parameters 1 to
 * 5. The binder keeps the ByteArray reference itself, so changes to that array before invoke runs
 * change what gets bound.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RequeueOutboundQueueItemBinder(
    private val id: String,
    private val payload: ByteArray,
    private val attempts: Long,
    private val nextRetryAt: Long,
    private val createdAt: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, id)
        sqlPreparedStatement.bindBytes(2, payload)
        sqlPreparedStatement.bindLong(3, attempts)
        sqlPreparedStatement.bindLong(4, nextRetryAt)
        sqlPreparedStatement.bindLong(5, createdAt)
    }
}
