package com.daldato.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Provides the selected [language] plus its layout direction down the composition.
 */
@Composable
fun ProvideAppLanguage(language: AppLanguage, content: @Composable () -> Unit) {
    // Direction is provided together with the language, so switching to Urdu mirrors layout under
    // this provider without a separate setting.
    CompositionLocalProvider(
        LocalAppLanguage provides language,
        LocalLayoutDirection provides if (language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
        content = content,
    )
}

/** The app-language choice available to any composable. Defaults to English. */
val LocalAppLanguage = staticCompositionLocalOf { AppLanguage.ENGLISH }
