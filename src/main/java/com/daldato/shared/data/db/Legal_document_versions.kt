/*
 * Holds one legal-document version record as immutable values. The generated equality compares all
 * ten properties, and the overridden toString prints each property on its own line.
 */
package com.daldato.shared.data.db

public data class Legal_document_versions(
  public val document_key: String,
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
   * Replaces the generated single-line form. trimMargin drops each line's leading whitespace up to
   * the bar, and removes the blank first and last lines.
   */
  override fun toString(): String = """
  |Legal_document_versions [
  |  document_key: $document_key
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
