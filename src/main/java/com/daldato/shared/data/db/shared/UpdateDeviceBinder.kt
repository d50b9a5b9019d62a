/*
 * Binds seventeen device values to parameters 1 through 17 of a prepared statement when invoked as
 * a (SqlPreparedStatement) -> Unit, with every value fixed at construction and none nullable.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateDeviceBinder(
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
  private val permissionsSendMessages: Long,
  private val permissionsReceiveCalls: Long,
  private val permissionsSyncHistory: Long,
  private val permissionsManageContacts: Long,
  private val permissionsManageDevices: Long,
  private val permissionsChangeRecovery: Long,
  private val permissionsViewAudit: Long
) : (SqlPreparedStatement) -> Unit {
  /**
   * deviceId leads at 1, and no identifier trails the list, unlike the call and conversation
   * binders.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, deviceId)
    execute.bindString(2, userId)
    execute.bindLong(3, platform)
    execute.bindString(4, deviceName)
    execute.bindString(5, identityKeyPublic)
    // The key fields are bound as Strings, not bytes, so whatever encoding the caller chose is
    // passed along as given.
    execute.bindString(6, signedPreKeyPublic)
    execute.bindString(7, preKeyBundle)
    execute.bindLong(8, linkedAt)
    execute.bindLong(9, lastActiveAt)
    execute.bindLong(10, status)
    // The seven permission flags fill 11 through 17 in a fixed sequence; adding one means
    // appending it or renumbering to match the SQL.
    execute.bindLong(11, permissionsSendMessages)
    execute.bindLong(12, permissionsReceiveCalls)
    execute.bindLong(13, permissionsSyncHistory)
    execute.bindLong(14, permissionsManageContacts)
    execute.bindLong(15, permissionsManageDevices)
    execute.bindLong(16, permissionsChangeRecovery)
    execute.bindLong(17, permissionsViewAudit)
  }
}
