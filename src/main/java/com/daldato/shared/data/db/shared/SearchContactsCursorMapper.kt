/*
 * Maps one contact search row to a caller-chosen type by reading columns 0 to 9 in order and
 * passing them to the mapper. ContactsFactory fits that mapper's shape.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SearchContactsCursorMapper<T : Any>(
    private val mapper: (
      contact_id: String,
      owner_user_id: String,
      contact_user_id: String?,
      phone_hash: String?,
      display_name: String,
      avatar_uri: String?,
      added_at: Long,
      source: Long,
      blocked: Long,
      favorite: Long
    ) -> T
) : Function1<SqlCursor, T> {
    /**
     * Columns 2, 3 and 5 may be null. A null in any other column throws NullPointerException at
     * its !! before the mapper is called.
     */
    public override fun invoke(cursor: SqlCursor): T {
      val contactId = cursor.getString(0)!!
      val ownerUserId = cursor.getString(1)!!
      val contactUserId = cursor.getString(2)
      val phoneHash = cursor.getString(3)
      val displayName = cursor.getString(4)!!
      val avatarUri = cursor.getString(5)
      val addedAt = cursor.getLong(6)!!
      val source = cursor.getLong(7)!!
      val blocked = cursor.getLong(8)!!
      val favorite = cursor.getLong(9)!!
      return mapper(contactId, ownerUserId, contactUserId, phoneHash, displayName, avatarUri, addedAt,
          source, blocked, favorite)
    }
}
