/*
 * Builds a SelectLegalHistory value from the fourteen values of a consent-and-document row,
 * forwarding each to the constructor in the order received.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SelectLegalHistory


/**
 * Its parameter types and nullability match LegalHistoryRowMapper's mapper one for one, so this
 * stateless object can be passed as that argument.
 */
internal object SelectLegalHistoryMapper : Function14<@ParameterName(name = "consent_id") String, @ParameterName(name = "user_id") String, @ParameterName(name = "granted_at") Long, @ParameterName(name = "legal_action") String?, @ParameterName(name = "application_version") String?, @ParameterName(name = "document_id") String, @ParameterName(name = "revision") Long, @ParameterName(name = "version") String, @ParameterName(name = "effective_on") String, @ParameterName(name = "public_url") String, @ParameterName(name = "locale") String, @ParameterName(name = "explicit_acceptance_required") Long, @ParameterName(name = "acknowledgement_required") Long, @ParameterName(name = "minimum_revision") Long, SelectLegalHistory> {
  /**
   * legal_action and application_version are the only nullable inputs and stay nullable in the
   * result. The other twelve must be non-null, which matches the columns LegalHistoryRowMapper
   * reads with !!.
   */
  override fun invoke(
    consent_id: String,
    user_id: String,
    granted_at: Long,
    legal_action: String?,
    application_version: String?,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long
  ): SelectLegalHistory = SelectLegalHistory(
    consent_id,
    user_id,
    granted_at,
    legal_action,
    application_version,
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
