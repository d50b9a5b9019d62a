/*
 * Bundles the terms and privacy version, revision and locale a user must accept; each field
 * defaults to the matching AlphaLegalVersions constant.
 */
package com.daldato.shared.services

data class AlphaLegalRequirement(
  val termsVersion: String = AlphaLegalVersions.TERMS_VERSION,
  val termsRevision: Long = AlphaLegalVersions.TERMS_REVISION,
  val termsLocale: String = AlphaLegalVersions.TERMS_LOCALE,
  val privacyVersion: String = AlphaLegalVersions.PRIVACY_VERSION,
  val privacyRevision: Long = AlphaLegalVersions.PRIVACY_REVISION,
  val privacyLocale: String = AlphaLegalVersions.PRIVACY_LOCALE,
)
