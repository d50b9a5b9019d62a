/*
 * Lazily builds the Settings icon as three slider rows at y 7, 12 and 17.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SettingsIconVector: ImageVector by lazy {
    // Each row's line breaks around its radius-2 knob, stopping 0.5 short on both sides; the y 7
    // line ends at 12.5 and resumes at 17.5, around a knob spanning 13 to 17.
    SaatvaIcons.build("Settings",
        strokes = listOf(
            "M4 7h8.5",
            "M17.5 7H20",
            "M4 12h2.5",
            "M11.5 12H20",
            "M4 17h10.5",
            "M19.5 17h.5",
            "M15 9a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M9 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M17 19a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
        ))
}
