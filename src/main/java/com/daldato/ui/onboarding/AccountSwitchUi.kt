package com.daldato.ui.onboarding

interface AccountSwitchUi {
    fun savedAccounts(): List<SavedGoogleAccount>
    /**
     * The slot is nullable, so switchTo accepts null.
     */
    fun switchTo(slot: String?)
}
