/*
 * Errors shown to the UI. Several domain failures can map to one value.
 */
package com.daldato.ui.onboarding

enum class VerificationError {
  INVALID_DESTINATION,
  INVALID_CODE,
  EXPIRED_CODE,
  TOO_MANY_ATTEMPTS,
  RATE_LIMITED,
  NETWORK,
  SERVICE_UNAVAILABLE,
}
