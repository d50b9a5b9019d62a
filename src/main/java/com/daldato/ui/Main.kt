package com.daldato.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application
import com.daldato.ui.di.AppBootstrap
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.window.Placement
import com.daldato.ui.window.SavedWindow
import com.daldato.ui.window.WindowBounds
import com.daldato.ui.window.WindowKeyboardFocus
import com.daldato.ui.window.WindowStateStore
import java.awt.Dimension
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

fun main() {
	// The language is set from the system locale before the window opens, so the first frame is
	// already drawn in that language.
	LanguageController.current = AppLanguage.fromTag(Locale.getDefault().toLanguageTag())
	runDesktopApp()
}

private fun runDesktopApp() {
	application { App() }
}

/** The main window; its body stands in [MainWindow.content]. */
@Composable
fun ApplicationScope.App() {
	MainWindow.content(this)
}

/** Opens the app container once the window is composed. */
internal suspend fun mainBootstrapEffect(bootstrap: AppBootstrap) {
	bootstrap.start()
}

/**
 * Close handler: remembers the window geometry (the last floating bounds when maximized, so the
 * restored window keeps its normal size), shuts the container down and exits.
 */
internal fun mainCloseRequest(
	store: WindowStateStore,
	state: WindowState,
	bootstrap: AppBootstrap,
	application: ApplicationScope,
	lastFloating: () -> WindowBounds,
): () -> Unit = {
	val maximized = state.placement == WindowPlacement.Maximized
	try {
		store.save(SavedWindow(if (maximized) lastFloating() else state.bounds(), maximized))
	} catch (_: Exception) {
		// A window state that cannot be saved must not stop the app from closing.
	}
	bootstrap.shutdown()
	application.exitApplication()
}

internal fun mainPreviewKeyReference(navigator: DesktopNavigator): (KeyEvent) -> Boolean = navigator::handleShortcut

/** Applies the placement's minimum size to the native window. */
internal suspend fun mainWindowEffect(window: FrameWindowScope, placement: Placement) {
	window.window.minimumSize = Dimension(placement.minWidth, placement.minHeight)
}

internal fun DisposableEffectScope.mainDisposableEffect(window: FrameWindowScope): DisposableEffectResult {
	WindowKeyboardFocus.install(window.window)
	return onDispose {}
}

/** Tracks the bounds of the floating window, so a maximized window can be saved with them. */
internal suspend fun mainFloatingEffect(
	state: WindowState,
	placement: Placement,
	get: () -> WindowBounds,
	set: (WindowBounds) -> Unit,
) {
	snapshotFlow { Triple(state.placement, state.position, state.size) }.collect { (mode, position, _) ->
		if (mode == WindowPlacement.Floating && position.isSpecified) {
			val bounds = state.bounds()
			if (bounds != get()) set(bounds)
		}
	}
}

@Composable
internal fun mainLanguageContent(bootstrap: AppBootstrap, scope: CoroutineScope, navigator: DesktopNavigator) {
	ThemedMainContent(bootstrap, scope, navigator)
}

private fun WindowState.bounds(): WindowBounds = WindowBounds(
	position.x.value.toInt(),
	position.y.value.toInt(),
	size.width.value.toInt(),
	size.height.value.toInt(),
)
