/*
 * Pairs a backup id with one blob reference and prints both on separate lines.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

public data class Backup_blob_refs(
  public val backup_id: String,
  public val blob_ref: String,
) {
  override fun toString(): String = """
  |Backup_blob_refs [
  |  backup_id: $backup_id
  |  blob_ref: $blob_ref
  |]
  """.trimMargin()
}
