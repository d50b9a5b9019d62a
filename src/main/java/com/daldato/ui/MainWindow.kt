/*
 * Assembles the application's main desktop window: it creates long-lived services once, works out
 * the opening position from saved bounds and the current screens, and opens a window that starts
 * maximized or floating. Getter and setter lambdas share the mutable lastFloatingBounds value
 * between the floating-bounds effect, which can update it, and the close handler, which reads it.
 * Window setup, disposal and screen content are handled by separate main* helpers.
 */
package com.daldato.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.daldato.ui.di.AppBootstrap
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.ProvideAppLanguage
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.window.DesktopScreens
import com.daldato.ui.window.PreferencesWindowStateStore
import com.daldato.ui.window.WindowPlacementPolicy

internal object MainWindow {
    /**
     * Exposed as a composable lambda value rather than a function, and the ApplicationScope it
     * receives is handed on to the close handler.
     */
    val content: @Composable (ApplicationScope) -> Unit = { application ->
        val bootstrap = remember { AppBootstrap() }
        val navigator = remember { DesktopNavigator() }
        val windowStore = remember { PreferencesWindowStateStore() }
        val initialPlacement = remember {
            // Any exception while loading is treated the same as having no saved bounds, and null
            // is then passed to the placement policy.
            val savedBounds = try {
                windowStore.load()
            } catch (e: Exception) {
                null
            }
            // This sits inside a remember with no keys, so screens are queried and placement is
            // decided only once, not on every recomposition.
            WindowPlacementPolicy.place(
                DesktopScreens.workAreas(),
                DesktopScreens.activeWorkArea(),
                savedBounds,
            )
        }
        val windowState = rememberWindowState(
            placement = if (initialPlacement.maximized) WindowPlacement.Maximized else WindowPlacement.Floating,
            position = WindowPosition(initialPlacement.bounds.x.dp, initialPlacement.bounds.y.dp),
            size = DpSize(initialPlacement.bounds.width.dp, initialPlacement.bounds.height.dp),
        )
        var lastFloatingBounds by remember { mutableStateOf(initialPlacement.bounds) }
        val scope = rememberCoroutineScope()
        LaunchedEffect(bootstrap) { mainBootstrapEffect(bootstrap) }
        Window(
            onCloseRequest = mainCloseRequest(windowStore, windowState, bootstrap, application, { lastFloatingBounds }),
            state = windowState,
            title = "DaldaTo",
            icon = painterResource("brand/daldato_symbol.png"),
            onPreviewKeyEvent = remember { mainPreviewKeyReference(navigator) },
        ) {
            // Captured as the key of the DisposableEffect below, so that effect restarts if the
            // underlying window instance changes.
            val window = this.window
            LaunchedEffect(Unit) { mainWindowEffect(this@Window, initialPlacement) }
            DisposableEffect(window) { mainDisposableEffect(this@Window) }
            LaunchedEffect(windowState) {
                // Passing a getter and a setter instead of the value lets the effect read and
                // replace the current bounds, and the close handler sees any update through its
                // own getter.
                mainFloatingEffect(windowState, initialPlacement, { lastFloatingBounds }, { lastFloatingBounds = it })
            }
            // The language from LanguageController.current is provided to everything composed
            // inside this block.
            ProvideAppLanguage(LanguageController.current) {
                mainLanguageContent(bootstrap, scope, navigator)
            }
        }
    }
}
