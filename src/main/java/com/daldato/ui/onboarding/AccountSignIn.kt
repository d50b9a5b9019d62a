package com.daldato.ui.onboarding

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** "Continue with Google", or null to not offer it. */
val LocalGoogleAccountSignIn = staticCompositionLocalOf<GoogleAccountSignIn?> { null }

/**
 * The onboarding binding as a late provider.
 *
 * The provider defers reading the binding to when the caller actually needs
 * it, instead of resolving it once during composition.
 */
val LocalOnboardingBindingProvider = staticCompositionLocalOf<(() -> OnboardingBinding?)?> { null }

val LocalMobileConfirmation = staticCompositionLocalOf<MobileConfirmationService?> { null }

/**
 * Non-digits are stripped first. A ten-digit Indian number splits 5+5, so "98765-43210" becomes
 * "+91 98765 43210". Other numbers keep their digits unsplit.
 */
fun formatMobileForConfirmation(dial: DialCode, national: String): String {
    val digits = national.filter { it.isDigit() }
    return if (dial.code == "91" && digits.length == 10) {
        "+91 ${digits.take(5)} ${digits.drop(5)}"
    } else {
        "+${dial.code} $digits"
    }
}
