/*
 * Binds the twenty-two columns of one message row to a SQLDelight prepared statement, in
 * positional order from 1 to 22. The plaintext cache and the metadata lists arrive already split
 * into separate string fields, so any encoding of them happens before this binder is built.
 * Nullable fields bind as SQL NULL when null.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertMessageBinder(
  private val messageId: String,
  private val conversationId: String,
  private val senderDeviceId: String,
  private val sentAt: Long,
  private val receivedAt: Long,
  private val envelope: ByteArray,
  private val plaintextCacheContent: String,
  private val plaintextCacheMediaRefs: String?,
  private val plaintextCacheEncryptedWith: String,
  private val type: Long,
  private val status: Long,
  private val replyTo: String?,
  private val editRevision: Long,
  private val disappearingTimerSeconds: Long?,
  private val deletedAt: Long?,
  private val deletedScope: Long?,
  private val synced: Long,
  private val reactions: String,
  private val metadataMentions: String,
  private val metadataLinks: String,
  private val metadataHashtags: String,
  private val metadataLanguageHints: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, messageId)
    statement.bindString(2, conversationId)
    statement.bindString(3, senderDeviceId)
    statement.bindLong(4, sentAt)
    statement.bindLong(5, receivedAt)
    // The envelope is stored as a blob, separate from the plaintext cache strings bound after it.
    statement.bindBytes(6, envelope)
    statement.bindString(7, plaintextCacheContent)
    statement.bindString(8, plaintextCacheMediaRefs)
    statement.bindString(9, plaintextCacheEncryptedWith)
    statement.bindLong(10, type)
    statement.bindLong(11, status)
    statement.bindString(12, replyTo)
    statement.bindLong(13, editRevision)
    // disappearingTimerSeconds, deletedAt and deletedScope bind NULL when null, so a message with
    // no timer or deletion leaves those columns empty.
    statement.bindLong(14, disappearingTimerSeconds)
    statement.bindLong(15, deletedAt)
    statement.bindLong(16, deletedScope)
    // synced is passed as a Long, so callers must already have encoded its state as a number.
    statement.bindLong(17, synced)
    statement.bindString(18, reactions)
    statement.bindString(19, metadataMentions)
    statement.bindString(20, metadataLinks)
    statement.bindString(21, metadataHashtags)
    statement.bindString(22, metadataLanguageHints)
  }
}
