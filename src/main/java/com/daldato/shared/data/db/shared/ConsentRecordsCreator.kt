/*
 * Builds a Consent_records value from twelve column values passed by position, so it can stand in
 * wherever a twelve-argument function producing Consent_records is expected.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Consent_records

internal object ConsentRecordsCreator : (
  String,
  String,
  String,
  Long,
  String,
  Long,
  Long?,
  Long,
  String,
  String?,
  String?,
  String?
) -> Consent_records {
  /**
   * Arguments go through unchanged and in the same order; only revoked_at and the last three text
   * fields may be null.
   */
  override fun invoke(
    consent_id: String,
    user_id_: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?
  ): Consent_records = Consent_records(
      consent_id,
      user_id_,
      capability,
      mode,
      data_categories,
      granted_at,
      revoked_at,
      policy_version,
      record_type,
      legal_document_key,
      legal_action,
      application_version
    )
}
