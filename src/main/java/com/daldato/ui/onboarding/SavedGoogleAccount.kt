package com.daldato.ui.onboarding

/** A saved Google account: its storage slot and e-mail. */
data class SavedGoogleAccount(val slot: String, val email: String)
