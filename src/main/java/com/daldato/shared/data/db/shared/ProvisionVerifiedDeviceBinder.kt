/*
 * Binds twelve device values to parameters 1 to 12 in constructor order: the two ids, the platform
 * and name, the public key strings and bundle, two timestamps, and then status, syncHistory and
 * manageDevices. Strings go through bindString and numbers through bindLong, and since every field
 * is non-null, no parameter is ever bound as null.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ProvisionVerifiedDeviceBinder(
    private val deviceId: String,
    private val userId: String,
    private val platform: Long,
    private val deviceName: String,
    private val identityKeyPublic: String,
    private val signedPreKeyPublic: String,
    private val preKeyBundle: String,
    private val linkedAt: Long,
    private val lastActiveAt: Long,
    private val status: Long,
    private val syncHistory: Long,
    private val manageDevices: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, deviceId)
        sqlPreparedStatement.bindString(2, userId)
        sqlPreparedStatement.bindLong(3, platform)
        sqlPreparedStatement.bindString(4, deviceName)
        sqlPreparedStatement.bindString(5, identityKeyPublic)
        sqlPreparedStatement.bindString(6, signedPreKeyPublic)
        sqlPreparedStatement.bindString(7, preKeyBundle)
        sqlPreparedStatement.bindLong(8, linkedAt)
        sqlPreparedStatement.bindLong(9, lastActiveAt)
        // status, syncHistory and manageDevices are all plain Long values, and the binder does no
        // range check on any of them.
        sqlPreparedStatement.bindLong(10, status)
        sqlPreparedStatement.bindLong(11, syncHistory)
        sqlPreparedStatement.bindLong(12, manageDevices)
    }
}
