/*
 * Binds one sender-key row's six values to a SQLDelight prepared statement for an insert, at
 * positions 1 to 6.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertSenderKeyBinder(
  private val groupId: String,
  private val senderDeviceId: String,
  private val keyId: Long,
  private val chainKey: ByteArray,
  private val signatureKeyPairPublic: ByteArray,
  private val signatureKeyPairPrivate: ByteArray?,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, groupId)
    statement.bindString(2, senderDeviceId)
    statement.bindLong(3, keyId)
    statement.bindBytes(4, chainKey)
    statement.bindBytes(5, signatureKeyPairPublic)
    // Only the private half of the signature key pair is nullable, and it binds NULL when absent;
    // the public half is always required.
    statement.bindBytes(6, signatureKeyPairPrivate)
  }
}
