package com.daldato.ui.chats

import com.daldato.ui.localization.AppLanguage

/** A message's translation, shown in place of the original (toggleable). */
data class TranslationUi(val text: String, val language: AppLanguage, val showingTranslation: Boolean = true)
