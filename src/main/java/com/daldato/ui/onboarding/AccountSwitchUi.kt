package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

interface AccountSwitchUi {
    fun savedAccounts(): List<SavedGoogleAccount>
    /**
     * The slot is nullable, so switchTo accepts null.
     */
    fun switchTo(slot: String?)
}

/** The saved-account switcher, or null where switching accounts is not offered. */
val LocalAccountSwitchUi = staticCompositionLocalOf<AccountSwitchUi?>(LocalAccountSwitchUiDefault)
