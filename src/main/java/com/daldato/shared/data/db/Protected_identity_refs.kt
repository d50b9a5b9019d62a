/*
 * Immutable value for one protected identity reference row.
 */
package com.daldato.shared.data.db

data class Protected_identity_refs(
  val id: Long,
  val purpose: String,
  val generation: Long,
  val status: String,
) {
  /**
   * Replaces the generated data-class toString with one line per field.
   */
  override fun toString(): String = """
  |Protected_identity_refs [
  |  id: $id
  |  purpose: $purpose
  |  generation: $generation
  |  status: $status
  |]
  """.trimMargin()
}
