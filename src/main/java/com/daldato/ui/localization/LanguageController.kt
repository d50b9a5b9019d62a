package com.daldato.ui.localization

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Process-wide current app language. */
object LanguageController {
    /**
     * Backed by Compose state, so composables reading this recompose when it is reassigned; it
     * starts as English until something sets it.
     */
    var current: AppLanguage by mutableStateOf(AppLanguage.ENGLISH)
}
