/*
 * Builds a question-mark-in-circle outline icon from two stroke paths and one dot path via
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object HelpIcon : () -> ImageVector {
    /**
     * The question curve ends at (12,14), which leaves a gap above the 0.01-unit dot at y=17.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Help",
        filled = false,
        strokeData = listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M9.6 9.6a2.5 2.5 0 0 1 4.8 1c0 1.7-2.4 2-2.4 3.4"),
        dotData = listOf("M12 17h.01"),
        fillData = emptyList(),
    )
}
