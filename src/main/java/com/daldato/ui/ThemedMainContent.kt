/*
 * Picks dark or light theme from the controller's mode and the system setting, then fills the
 * available space with the background colour and renders one of three bootstrap states. While
 * initializing it shows a loading indicator. On error it shows the startup failure message, and
 * retry restarts bootstrap on the passed scope. When ready, it hands ReadyContent an account
 * switcher through a composition local, or null when switching is unavailable.
 */
package com.daldato.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.di.AppBootstrap
import com.daldato.ui.di.BootstrapState
import com.daldato.ui.localization.Strings
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.onboarding.AccountSwitchUi
import com.daldato.ui.onboarding.DesktopGoogleClient
import com.daldato.ui.onboarding.LocalAccountSwitchUi
import com.daldato.ui.onboarding.SavedGoogleAccount
import com.daldato.ui.theme.SaatvaTheme
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.resolveDark

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Main content root: renders the bootstrap states (Initializing progress, Error retry, Ready content)
 * inside the themed dark/light surface.
 */
@Composable
internal fun ThemedMainContent(
    bootstrap: AppBootstrap,
    scope: CoroutineScope,
    navigator: DesktopNavigator,
) {
    SaatvaTheme(darkTheme = resolveDark(ThemeController.mode, isSystemInDarkTheme())) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Binding the state lets each branch use its smart-cast fields.
            when (val state = bootstrap.state) {
                is BootstrapState.Initializing -> LoadingState()
                is BootstrapState.Ready -> {
                    // Slot-switcher affordance: other slots that are fully set up and not the active one,
                    // remembered per container.
                    val switcher = remember(state.container) {
                        // Keyed on the container, so the same object survives recomposition until
                        // the container changes.
                        object : AccountSwitchUi {
                            /**
                             * With profiles A (active), B (complete) and C (no email), only B is
                             * listed; checkNotNull cannot throw because the filter already
                             * required a verified email, and a null directory gives an empty list.
                             */
                            override fun savedAccounts(): List<SavedGoogleAccount> =
                                state.container.accountDirectory?.profiles()
                                    ?.filter { it.slot != state.container.accountProfile?.slot && it.userId != null && it.verifiedEmail != null }
                                    ?.map { SavedGoogleAccount(it.slot, checkNotNull(it.verifiedEmail)) }
                                    ?: emptyList()
                            /**
                             * Launched on the caller's scope so the click returns at once; a null
                             * slot is passed through unchanged.
                             */
                            override fun switchTo(slot: String?) { scope.launch { bootstrap.switchAccount(slot) } }
                        }
                    }
                    // Without a release or a current Google client, descendants get null instead
                    // of the switcher.
                    val ui = if (state.container.release == null || DesktopGoogleClient.current() == null) null else switcher
                    CompositionLocalProvider(LocalAccountSwitchUi provides ui) {
                        ReadyContent(state, navigator)
                    }
                }
                is BootstrapState.Error -> ErrorState(
                    message = Strings.startup_failed.replace("{reason}", state.message),
                    onRetry = { scope.launch { bootstrap.start() } },
                )
            }
        }
    }
}
