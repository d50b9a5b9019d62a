/*
 * Pairs a numeric id and a reference string with a sql_complete number, printable as a labelled
 * multi-line block.
 */
package com.daldato.shared.data.db

public data class Restore_progress(
  public val id: Long,
  public val reference: String,
  public val sql_complete: Long,
) {
  public override fun toString(): String = """
  |Restore_progress [
  |  id: $id
  |  reference: $reference
  |  sql_complete: $sql_complete
  |]
  """.trimMargin()
}
