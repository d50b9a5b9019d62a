/*
 * Immutable contacts row tying an owner_user_id to one contact entry; contact_user_id, phone_hash
 * and avatar_uri are nullable, and source, blocked and favorite are held as Long values.
 */
package com.daldato.shared.data.db

/**
 * Row class for the `contacts` table.
 */
data class Contacts (
  val contact_id: String,
  val owner_user_id: String,
  val contact_user_id: String?,
  val phone_hash: String?,
  val display_name: String,
  val avatar_uri: String?,
  val added_at: Long,
  val source: Long,
  val blocked: Long,
  val favorite: Long
) {
  /**
   * Prints each field on its own line, so an absent contact_user_id shows as null.
   */
  override fun toString(): String = """
  |Contacts [
  |  contact_id: $contact_id
  |  owner_user_id: $owner_user_id
  |  contact_user_id: $contact_user_id
  |  phone_hash: $phone_hash
  |  display_name: $display_name
  |  avatar_uri: $avatar_uri
  |  added_at: $added_at
  |  source: $source
  |  blocked: $blocked
  |  favorite: $favorite
  |]
  """.trimMargin()
}
