package com.daldato.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.daldato.ui.calling.CallAction
import com.daldato.ui.calling.CallCapabilities
import com.daldato.ui.calling.CallUiState
import com.daldato.ui.calling.DesktopCallWindow
import com.daldato.ui.calling.LocalCallVideoRenderer
import com.daldato.ui.onboarding.DesktopReleaseCommunication

/**
 * The in-call desktop window content. Wraps [DesktopCallWindow] in a
 * [CompositionLocalProvider] supplying the release's call video renderer (or null when there is
 * no release).
 */
fun callWindowContent(release: DesktopReleaseCommunication?): @Composable (
    CallUiState, CallCapabilities, (CallAction) -> Unit, () -> Unit
) -> Unit = { state, capabilities, onAction, onClose ->
    CompositionLocalProvider(LocalCallVideoRenderer provides release?.callVideo) {
        // When release is null the renderer local is provided as null, so the window content must
        // handle having no call video renderer; the provider scope covers only this window's
        // content.
        DesktopCallWindow(state, capabilities, onAction, onClose)
    }
}
