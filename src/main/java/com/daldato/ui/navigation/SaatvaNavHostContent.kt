/*
 * Builds the desktop navigation host's content in layers. It reconciles discovery preferences and
 * creates a notifier whose callback raises the main window. It then feeds runtime notifications
 * from the release's revision, devices and calls, and finally draws the call overlay and the
 * group-files host around the screens.
 */
package com.daldato.ui.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalWindowInfo
import com.daldato.ui.calls.AppCallOverlay
import com.daldato.ui.calls.LocalAppCalls
import com.daldato.ui.contacts.DiscoveryPreferenceReconciler
import com.daldato.ui.di.AppContainer
import com.daldato.ui.groups.DesktopGroupFilesHost
import com.daldato.ui.notifications.DesktopNotifier
import com.daldato.ui.notifications.RuntimeNotifications
import com.daldato.ui.onboarding.DesktopReleaseCommunication
import com.daldato.ui.onboarding.LocalOnboardingBinding
import java.awt.EventQueue
import java.awt.Frame

@Composable
internal fun SaatvaNavHostContent(
    release: DesktopReleaseCommunication?,
    appContainer: AppContainer,
    screens: DesktopScreens,
    snackbarHostState: SnackbarHostState,
    navigator: DesktopNavigator,
    showMessage: (String) -> Unit,
) {
    DiscoveryPreferenceReconciler()
    // remember keeps a single notifier across recompositions, so the notifier effect and
    // RuntimeNotifications receive the same instance each time.
    val notifier = remember {
        DesktopNotifier {
            // Bring the visible main window to the front, restoring it if minimized.
            EventQueue.invokeLater {
                // Only a visible frame titled exactly "DaldaTo" is chosen; if none matches, the
                // callback does nothing.
                val mainFrame = Frame.getFrames()
                    .firstOrNull { it.isVisible && it.title == "DaldaTo" }
                if (mainFrame != null) {
                    // ICONIFIED is one bit of extendedState, and only that bit is cleared:
                    // ICONIFIED|MAXIMIZED_BOTH becomes MAXIMIZED_BOTH, so a maximized window
                    // restores still maximized.
                    if (mainFrame.extendedState and Frame.ICONIFIED != 0) {
                        mainFrame.extendedState = mainFrame.extendedState and
                            Frame.ICONIFIED.inv()
                    }
                    mainFrame.toFront()
                    mainFrame.requestFocus()
                }
            }
        }
    }
    SaatvaNavHostNotifierEffect(notifier)
    // With no release, changes, calls and notifier all become null; foreground follows whether
    // this window currently has focus.
    RuntimeNotifications(
        changes = release?.runtime?.revision,
        repositories = appContainer.repositories,
        ownDevices = { releaseDevices(release) },
        settings = LocalOnboardingBinding.current?.settings,
        calls = release?.appCalls,
        foreground = LocalWindowInfo.current.isWindowFocused,
        notifier = if (release != null) notifier else null,
    )
    val appCalls = LocalAppCalls.current
    AppCallOverlay(appCalls, callWindowContent(release))
    DesktopGroupFilesHost(
        content = groupFilesContent(
            screens = screens,
            snackbarHostState = snackbarHostState,
            navigator = navigator,
            appContainer = appContainer,
            showMessage = showMessage,
        ),
    )
}
