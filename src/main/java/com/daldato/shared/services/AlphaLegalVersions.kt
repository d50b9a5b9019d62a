/*
 * Current terms and privacy identifiers, used as the defaults of every AlphaLegalRequirement
 * field.
 */
package com.daldato.shared.services

object AlphaLegalVersions {
  const val TERMS_VERSION = "alpha-terms-v2"
  const val TERMS_REVISION = 2L
  const val TERMS_LOCALE = "en"
  const val PRIVACY_VERSION = "alpha-privacy-v2.1"
  const val PRIVACY_REVISION = 3L
  const val PRIVACY_LOCALE = "en"
}
