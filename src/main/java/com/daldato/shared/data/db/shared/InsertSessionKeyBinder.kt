/*
 * Binds the fifteen fields of one session-key row to a SQLDelight prepared statement at positions
 * 1 to 15. The strings come first, then the key material as blobs, then the three counters.
 * Positions must match the insert's placeholders exactly, because swapping two blob indexes would
 * store key bytes in the wrong column with no type error.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertSessionKeyBinder(
  private val conversationId: String,
  private val senderDeviceId: String,
  private val sessionId: String,
  private val senderDeviceIdKey: String,
  private val recipientDeviceId: String,
  private val rootKey: ByteArray,
  private val chainKeySend: ByteArray,
  private val chainKeyReceive: ByteArray,
  private val ratchetKeyPairSendPublic: ByteArray,
  private val ratchetKeyPairSendPrivate: ByteArray,
  private val ratchetKeyPairReceivePublic: ByteArray?,
  private val ratchetKeyPairReceivePrivate: ByteArray?,
  private val messageNumberSend: Long,
  private val messageNumberReceive: Long,
  private val previousCounter: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, conversationId)
    statement.bindString(2, senderDeviceId)
    statement.bindString(3, sessionId)
    statement.bindString(4, senderDeviceIdKey)
    statement.bindString(5, recipientDeviceId)
    statement.bindBytes(6, rootKey)
    statement.bindBytes(7, chainKeySend)
    statement.bindBytes(8, chainKeyReceive)
    statement.bindBytes(9, ratchetKeyPairSendPublic)
    statement.bindBytes(10, ratchetKeyPairSendPrivate)
    // Only the receive ratchet key pair is nullable; both of its halves bind NULL when the caller
    // has none.
    statement.bindBytes(11, ratchetKeyPairReceivePublic)
    statement.bindBytes(12, ratchetKeyPairReceivePrivate)
    statement.bindLong(13, messageNumberSend)
    statement.bindLong(14, messageNumberReceive)
    statement.bindLong(15, previousCounter)
  }
}
