/*
 * Carries one result row pairing a user's consent entry with the fields of the legal document
 * revision it points to, and renders it as a readable multi-line block.
 */
package com.daldato.shared.data.db

/**
 * As a data class, equality, hashing and copy use all fourteen fields; only legal_action and
 * application_version may be null.
 */
public data class SelectLegalHistory(
  public val consent_id: String,
  public val user_id: String,
  public val granted_at: Long,
  public val legal_action: String?,
  public val application_version: String?,
  public val document_id: String,
  public val revision: Long,
  public val version: String,
  public val effective_on: String,
  public val public_url: String,
  public val locale: String,
  public val explicit_acceptance_required: Long,
  public val acknowledgement_required: Long,
  public val minimum_revision: Long,
) {
  /**
   * Replaces the generated one-line toString; trimMargin strips everything up to each leading bar,
   * giving one field per line, with null fields printed as "null".
   */
  override fun toString(): String = """
  |SelectLegalHistory [
  |  consent_id: $consent_id
  |  user_id: $user_id
  |  granted_at: $granted_at
  |  legal_action: $legal_action
  |  application_version: $application_version
  |  document_id: $document_id
  |  revision: $revision
  |  version: $version
  |  effective_on: $effective_on
  |  public_url: $public_url
  |  locale: $locale
  |  explicit_acceptance_required: $explicit_acceptance_required
  |  acknowledgement_required: $acknowledgement_required
  |  minimum_revision: $minimum_revision
  |]
  """.trimMargin()
}
