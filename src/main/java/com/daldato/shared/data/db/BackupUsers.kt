/*
 * Holds one user row with a readable multi-line toString.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

public data class BackupUsers(
  public val user_id: String,
  public val phone_number_hash: String,
  public val display_name: String,
) {
  /**
   * trimMargin strips each leading "|" and the indentation before it, leaving one field per line.
   */
  override fun toString(): String = """
  |BackupUsers [
  |  user_id: $user_id
  |  phone_number_hash: $phone_number_hash
  |  display_name: $display_name
  |]
  """.trimMargin()
}
