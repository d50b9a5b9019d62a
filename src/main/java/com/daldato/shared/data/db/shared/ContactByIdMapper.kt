/*
 * Builds a Contacts value from the ten column values of a contact row, passing each argument to
 * the constructor in the order it arrives.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Contacts

/**
 * Stateless singleton that can be used wherever a ten-argument callback returning Contacts is
 * expected.
 */
internal object ContactByIdMapper : Function10<String, String, String?, String?, String,
    String?, Long, Long, Long, Long,
    Contacts> {
    override fun invoke(
        contact_id_: String,
        owner_user_id: String,
        contact_user_id: String?,
        phone_hash: String?,
        display_name: String,
        avatar_uri: String?,
        added_at: Long,
        source: Long,
        blocked: Long,
        favorite: Long,
    ): Contacts = Contacts(
        contact_id_,
        owner_user_id,
        contact_user_id,
        phone_hash,
        display_name,
        avatar_uri,
        added_at,
        source,
        blocked,
        favorite
    )
}
