/*
 * Immutable row linking a community_id to a subgroup_id, with a numeric visibility value.
 */
package com.daldato.shared.data.db

/**
 * Row class for the `community_subgroups` table.
 */
data class Community_subgroups (
  val community_id: String,
  val subgroup_id: String,
  val visibility: Long
) {
  /**
   * Prints one field per line; trimMargin strips each pipe margin and drops the blank first and
   * last lines.
   */
  override fun toString(): String = """
  |Community_subgroups [
  |  community_id: $community_id
  |  subgroup_id: $subgroup_id
  |  visibility: $visibility
  |]
  """.trimMargin()
}
