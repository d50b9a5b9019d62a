/*
 * Holds one call recording reference as an immutable value; equality, hashCode and copy cover all
 * eight constructor fields.
 */
package com.daldato.shared.data.db

data class Recording_refs(
  val recording_id: String,
  val call_id: String,
  val consent_proof: String,
  val encrypted_uri: String,
  val duration_ms: Long,
  val format: String,
  val created_at: Long,
  val participants: String,
) {
  /**
   * Output includes consent_proof and encrypted_uri verbatim, since every field is interpolated.
   */
  override fun toString(): String = """
  |Recording_refs [
  |  recording_id: $recording_id
  |  call_id: $call_id
  |  consent_proof: $consent_proof
  |  encrypted_uri: $encrypted_uri
  |  duration_ms: $duration_ms
  |  format: $format
  |  created_at: $created_at
  |  participants: $participants
  |]
  """.trimMargin()
}
