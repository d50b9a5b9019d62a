/*
 * Links a community to a user with a numeric role, join time and optional inviter; data-class
 * equality compares all five fields.
 */
package com.daldato.shared.data.db

public data class Community_members(
  public val community_id: String,
  public val user_id: String,
  public val role: Long,
  public val joined_at: Long,
  public val invited_by: String?,
) {
  override fun toString(): String = """
  |Community_members [
  |  community_id: $community_id
  |  user_id: $user_id
  |  role: $role
  |  joined_at: $joined_at
  |  invited_by: $invited_by
  |]
  """.trimMargin()
}
