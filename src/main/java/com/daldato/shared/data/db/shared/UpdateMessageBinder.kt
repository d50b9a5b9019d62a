/*
 * Binds twenty-two message values to parameters 1 through 22 of a prepared statement when invoked
 * as a (SqlPreparedStatement) -> Unit; all values are captured at construction, and messageId
 * leads at 1.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageBinder(
  private val messageId: String,
  private val conversationId: String,
  private val senderDeviceId: String,
  private val sentAt: Long,
  private val receivedAt: Long,
  private val envelope: ByteArray,
  private val plaintextCacheContent: String,
  private val plaintextCacheMediaRefs: String,
  private val plaintextCacheEncryptedWith: String,
  private val type: Long,
  private val status: Long,
  private val replyTo: String,
  private val editRevision: Long,
  private val disappearingTimerSeconds: Long?,
  private val deletedAt: Long?,
  private val deletedScope: Long?,
  private val synced: Long,
  private val reactions: String,
  private val metadataMentions: String,
  private val metadataLinks: String,
  private val metadataHashtags: String,
  private val metadataLanguageHints: String
) : (SqlPreparedStatement) -> Unit {
  /**
   * Each index must match its placeholder in the SQL, so adding a field in the middle shifts every
   * later index.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, messageId)
    execute.bindString(2, conversationId)
    execute.bindString(3, senderDeviceId)
    execute.bindLong(4, sentAt)
    execute.bindLong(5, receivedAt)
    // envelope is the only ByteArray and is bound with bindBytes; the plaintextCache fields that
    // follow are Strings.
    execute.bindBytes(6, envelope)
    execute.bindString(7, plaintextCacheContent)
    execute.bindString(8, plaintextCacheMediaRefs)
    execute.bindString(9, plaintextCacheEncryptedWith)
    execute.bindLong(10, type)
    execute.bindLong(11, status)
    execute.bindString(12, replyTo)
    execute.bindLong(13, editRevision)
    // disappearingTimerSeconds, deletedAt and deletedScope are the nullable values, and they are
    // passed to bindLong unchanged.
    execute.bindLong(14, disappearingTimerSeconds)
    execute.bindLong(15, deletedAt)
    execute.bindLong(16, deletedScope)
    execute.bindLong(17, synced)
    // reactions and the four metadata fields fill positions 18 through 22 as Strings.
    execute.bindString(18, reactions)
    execute.bindString(19, metadataMentions)
    execute.bindString(20, metadataLinks)
    execute.bindString(21, metadataHashtags)
    execute.bindString(22, metadataLanguageHints)
  }
}
