/*
 * Builds a Contacts row object from ten column values, passing each argument to the matching
 * constructor parameter by name.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts

internal object ContactsFactory :
    Function10<String, String, String?, String?, String, String?, Long, Long, Long, Long,
    Contacts> {
    /**
     * Nullable ids and the avatar uri pass through as null. The four Long values are copied with
     * no range check.
     */
    public override fun invoke(
      contactId: String,
      ownerUserId: String,
      contactUserId: String?,
      phoneHash: String?,
      displayName: String,
      avatarUri: String?,
      addedAt: Long,
      source: Long,
      blocked: Long,
      favorite: Long,
    ): Contacts = Contacts(
      contact_id = contactId,
      owner_user_id = ownerUserId,
      contact_user_id = contactUserId,
      phone_hash = phoneHash,
      display_name = displayName,
      avatar_uri = avatarUri,
      added_at = addedAt,
      source = source,
      blocked = blocked,
      favorite = favorite,
    )
}
