package com.daldato.ui

import androidx.compose.ui.window.application
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import java.util.Locale

fun main() {
	// The language is set from the system locale before the window opens, so the first frame is
	// already drawn in that language.
	LanguageController.current = AppLanguage.fromTag(Locale.getDefault().toLanguageTag())
	runDesktopApp()
}

private fun runDesktopApp() {
	application { App() }
}
