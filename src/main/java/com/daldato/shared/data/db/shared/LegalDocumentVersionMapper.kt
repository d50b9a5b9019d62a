/*
 * Builds a Legal_document_versions value from ten column values, forwarding them to its
 * constructor in the same order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Legal_document_versions


/**
 * A single stateless object typed as Function10. Its parameter types match
 * LegalDocumentRowMapper's mapper one for one, so it can be passed as that argument.
 */
internal object LegalDocumentVersionMapper : Function10<@ParameterName(name = "document_key") String, @ParameterName(name = "document_id") String, @ParameterName(name = "revision") Long, @ParameterName(name = "version") String, @ParameterName(name = "effective_on") String, @ParameterName(name = "public_url") String, @ParameterName(name = "locale") String, @ParameterName(name = "explicit_acceptance_required") Long, @ParameterName(name = "acknowledgement_required") Long, @ParameterName(name = "minimum_revision") Long, Legal_document_versions> {
  /**
   * Six parameters are Strings and the last three are Longs, so reordering them would compile but
   * silently swap fields such as version and effective_on.
   */
  override fun invoke(
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long
  ): Legal_document_versions = Legal_document_versions(
    document_key,
    document_id,
    revision,
    version,
    effective_on,
    public_url,
    locale,
    explicit_acceptance_required,
    acknowledgement_required,
    minimum_revision
  )
}
