package com.daldato.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.daldato.ui.notifications.DesktopNotifier

/**
 * Keyed on the notifier, so a new notifier instance closes the old one.
 */
@Composable
internal fun SaatvaNavHostNotifierEffect(desktopNotifier: DesktopNotifier) {
    // Close the notifier when this effect leaves composition.
    DisposableEffect(desktopNotifier) { onDispose { desktopNotifier.close() } }
}
