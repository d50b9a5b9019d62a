package com.daldato.ui.calling

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import com.daldato.ui.window.WindowKeyboardFocus

/**
 * Desktop entry point that wraps [CallScreen] inside a Compose [Window]
 * so the call opens as its own native desktop window.
 *
 * The window starts at 1000×700; its title bar shows "DaldaTo" and the
 * brand symbol icon. [onCloseRequest] is used both for the window's close
 * request and for the call screen's close action.
 */
@Composable
fun DesktopCallWindow(
    state: CallUiState,
    capabilities: CallCapabilities,
    onAction: (CallAction) -> Unit,
    onCloseRequest: () -> Unit,
    audioLevel: Float? = null,
) {
    // Suppresses the deprecation warning raised by this rememberWindowState overload.
    @Suppress("DEPRECATION")
    val windowState =
        rememberWindowState(
            size = DpSize(width = 1000.dp, height = 700.dp),
        )
    // The same onCloseRequest serves the window close button and the call screen's close action,
    // so both paths end the window identically.
    Window(
        onCloseRequest = onCloseRequest,
        state = windowState,
        title = "DaldaTo",
        icon = painterResource("brand/daldato_symbol.png"),
    ) {
        // Install keyboard focus handling on the call window.
        val window = this.window
        // Keyed on the window, so focus handling is installed once per window instance; disposal
        // intentionally does nothing.
        DisposableEffect(window) {
            WindowKeyboardFocus.install(window)
            onDispose { /* no-op */ }
        }
        // The call UI fills the desktop window's content.
        CallScreen(
            state = state,
            capabilities = capabilities,
            onAction = onAction,
            audioLevel = audioLevel,
            onClose = onCloseRequest,
        )
    }
}
