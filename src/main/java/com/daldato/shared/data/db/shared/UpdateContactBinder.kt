/*
 * Binds ten contact values, in constructor order, to parameters 1 through 10 of a prepared
 * statement when invoked as a (SqlPreparedStatement) -> Unit.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateContactBinder(
  private val contactId: String,
  private val ownerUserId: String,
  private val contactUserId: String,
  private val phoneHash: String,
  private val displayName: String,
  private val avatarUri: String,
  private val addedAt: Long,
  private val source: Long,
  private val blocked: Long,
  private val favorite: Long
) : (SqlPreparedStatement) -> Unit {
  /**
   * Unlike the call and conversation binders, this one binds the identifier contactId first, and
   * none of its values is nullable.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, contactId)
    execute.bindString(2, ownerUserId)
    execute.bindString(3, contactUserId)
    execute.bindString(4, phoneHash)
    execute.bindString(5, displayName)
    execute.bindString(6, avatarUri)
    execute.bindLong(7, addedAt)
    execute.bindLong(8, source)
    execute.bindLong(9, blocked)
    execute.bindLong(10, favorite)
  }
}
