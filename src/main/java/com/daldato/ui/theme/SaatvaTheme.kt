package com.daldato.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's Material 3 theme in its dark or light brand colours. */
@Composable
fun SaatvaTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // SaatvaColors picks the scheme for darkTheme, and the content is drawn inside MaterialTheme
    // with that scheme.
    SaatvaColors(darkTheme) { MaterialTheme(colorScheme = it, content = content) }
}
