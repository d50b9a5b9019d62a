/*
 * Binds one contact's ten values to placeholders 1 through 10 in constructor order: six strings
 * first, then four Long fields. None of the fields is nullable.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertContactBinding(
  private val contact_id: String,
  private val owner_user_id: String,
  private val contact_user_id: String,
  private val phone_hash: String,
  private val display_name: String,
  private val avatar_uri: String,
  private val added_at: Long,
  private val source: Long,
  private val blocked: Long,
  private val favorite: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, contact_id)
    it.bindString(2, owner_user_id)
    it.bindString(3, contact_user_id)
    it.bindString(4, phone_hash)
    it.bindString(5, display_name)
    it.bindString(6, avatar_uri)
    it.bindLong(7, added_at)
    it.bindLong(8, source)
    // blocked and favorite are typed Long, so they are bound with bindLong like the other numeric
    // fields.
    it.bindLong(9, blocked)
    it.bindLong(10, favorite)
  }
}
