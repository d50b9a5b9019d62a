/*
 * Signs a user in on a release-mode runtime and renders the appearance settings screen with that
 * account's onboarding binding supplied through a composition local. It then clicks the dark theme
 * option and checks the result in two places: the in-memory theme controller and the settings
 * stored for the account.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.daldato.shared.services.AlphaLegalDocuments
import com.daldato.shared.services.eventually
import com.daldato.shared.services.withRuntimes
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.LocalOnboardingBinding
import com.daldato.ui.onboarding.uiBinding
import com.daldato.ui.screens.SettingsSectionRoute
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import com.daldato.ui.viewmodel.SettingsViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@OptIn(ExperimentalTestApi::class)
class ReleaseSettingsTest {
    @Test
    fun appearanceIsSavedToTheSignedInAccount() = withRuntimes(release = true) { runtimes ->
        val runtime = runtimes.signIn("desk", "person@daldato.test")
        val services = eventually { runtime.services }
        // Built as DesktopReleaseCommunication.onboardingBinding builds it for the main screen.
        val binding = services.onboarding(AlphaLegalDocuments, runtime.backend).uiBinding(runtime.deviceId)
        runComposeUiTest {
            setContent {
                CompositionLocalProvider(LocalOnboardingBinding provides binding) {
                    SettingsSectionRoute(SettingsViewModel(services.repositories, CoroutineScope(Dispatchers.IO)), SettingsSection.APPEARANCE, onBack = null)
                }
            }
            onNodeWithText(Strings.theme_dark).performClick()
            // The view model runs on a Dispatchers.IO scope, off the test thread, so the mode
            // change lands asynchronously and is awaited for up to 20 seconds.
            waitUntil(timeoutMillis = 20_000) { ThemeController.mode == ThemeMode.DARK }
        }
        // This read happens after the UI block. checkNotNull fails the test if this binding has no
        // settings, and getOrThrow surfaces a failed load. The theme is stored as the lowercase
        // string "dark".
        assertEquals("dark", checkNotNull(binding.settings).load().getOrThrow().settings.theme)
    }
}
