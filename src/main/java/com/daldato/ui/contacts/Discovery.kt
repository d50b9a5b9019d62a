package com.daldato.ui.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.onboarding.LocalOnboardingBinding

/**
 * Null default means no server sync is provided; the reconciler then returns without touching
 * local settings.
 */
val LocalDiscoveryPreferenceSync: ProvidableCompositionLocal<DiscoveryPreferenceSync?> =
    staticCompositionLocalOf { null }

/**
 * Reconciles the locally stored contact-discovery setting with the server value
 * whenever the onboarding binding or [DiscoveryPreferenceSync] changes.
 */
@Composable
fun DiscoveryPreferenceReconciler() {
    val binding = LocalOnboardingBinding.current
    val sync = LocalDiscoveryPreferenceSync.current
    // Keyed on both values so a new binding or sync instance cancels the running reconcile and
    // starts a fresh one.
    LaunchedEffect(binding, sync) {
        reconcileDiscoveryPreference(binding?.settings, sync)
    }
}

/**
 * Loads the server value and, if the local settings differ, saves the server value
 * locally. Returns the server value, or null when there is no [sync] or it cannot
 * report a value. A missing settings layer or a failed load leaves local settings
 * untouched and still returns the server value.
 */
suspend fun reconcileDiscoveryPreference(
    settings: AccountSettingsRepository?,
    sync: DiscoveryPreferenceSync?,
): Boolean? {
    sync ?: return null
    // An unknown server value never overwrites the local setting.
    val server = sync.current() ?: return null
    val repository = settings ?: return server
    val preferences = repository.load().getOrNull() ?: return server
    // Saving only on mismatch avoids a write when local and server already agree.
    if (preferences.settings.contactDiscoveryEnabled != server) {
        // The save result is ignored; a failed save still returns the server value.
        repository.save(
            preferences.copy(
                settings = preferences.settings.copy(contactDiscoveryEnabled = server)
            )
        )
    }
    return server
}

/**
 * Null default means no handler is provided for opening a conversation.
 */
val LocalOpenConversation: ProvidableCompositionLocal<((ConversationId) -> Unit)?> =
    staticCompositionLocalOf { null }
