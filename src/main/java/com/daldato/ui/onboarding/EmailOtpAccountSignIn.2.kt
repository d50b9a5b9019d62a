package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Defaults to null, so screens composed without a provider must handle a missing email sign-in.
 */
val LocalEmailOtpAccountSignIn = staticCompositionLocalOf<EmailOtpAccountSignIn?> { null }
