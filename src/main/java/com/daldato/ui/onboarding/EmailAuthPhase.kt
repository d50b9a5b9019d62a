/*
 * Lists the ordered steps of email OTP sign-in, from entering details to signed in.
 */
package com.daldato.ui.onboarding

enum class EmailAuthPhase { ENTER_DETAILS, SENDING, ENTER_CODE, VERIFYING, SIGNED_IN }
