/*
 * Lazily builds the Report icon: a pole at x 5.5 carrying a flag with a notched right edge.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val ReportIconVector: ImageVector by lazy {
    SaatvaIcons.build("Report",
        strokes = listOf(
            "M5.5 20.5v-16",
            "M5.5 4.5h11.5l-2.2 4 2.2 4H5.5",
        ))
}
