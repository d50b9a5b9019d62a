/*
 * Immutable consent_records row keyed by consent_id; revoked_at, legal_document_key, legal_action
 * and application_version may be null, while the other eight fields are required.
 */
package com.daldato.shared.data.db

/**
 * Row class for the `consent_records` table.
 */
data class Consent_records (
  val consent_id: String,
  val user_id: String,
  val capability: String,
  val mode: Long,
  val data_categories: String,
  val granted_at: Long,
  val revoked_at: Long?,
  val policy_version: Long,
  val record_type: String,
  val legal_document_key: String?,
  val legal_action: String?,
  val application_version: String?
) {
  /**
   * Lists all twelve fields in declaration order, one per line; a null field prints as the text
   * null, and strings go in unquoted.
   */
  override fun toString(): String = """
  |Consent_records [
  |  consent_id: $consent_id
  |  user_id: $user_id
  |  capability: $capability
  |  mode: $mode
  |  data_categories: $data_categories
  |  granted_at: $granted_at
  |  revoked_at: $revoked_at
  |  policy_version: $policy_version
  |  record_type: $record_type
  |  legal_document_key: $legal_document_key
  |  legal_action: $legal_action
  |  application_version: $application_version
  |]
  """.trimMargin()
}
