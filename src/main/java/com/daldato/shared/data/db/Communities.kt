/*
 * Holds one community row as an immutable value, with creator and owner kept as separate ids and
 * times stored as Long; only description and avatar_uri may be null.
 */
package com.daldato.shared.data.db

public data class Communities(
  public val community_id: String,
  public val name: String,
  public val description: String?,
  public val avatar_uri: String?,
  public val created_at: Long,
  public val updated_at: Long,
  public val created_by: String,
  public val owner_user_id: String,
) {
  override fun toString(): String = """
  |Communities [
  |  community_id: $community_id
  |  name: $name
  |  description: $description
  |  avatar_uri: $avatar_uri
  |  created_at: $created_at
  |  updated_at: $updated_at
  |  created_by: $created_by
  |  owner_user_id: $owner_user_id
  |]
  """.trimMargin()
}
