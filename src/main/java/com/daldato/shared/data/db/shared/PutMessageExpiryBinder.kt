/*
 * Binds a message id, peer device id and expiry time to parameters 1 to 3. The expiry is a
 * non-null Long, so every call must supply a time.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class PutMessageExpiryBinder(
    private val messageId: String,
    private val peerDeviceId: String,
    private val expiresAt: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, messageId)
        sqlPreparedStatement.bindString(2, peerDeviceId)
        sqlPreparedStatement.bindLong(3, expiresAt)
    }
}
