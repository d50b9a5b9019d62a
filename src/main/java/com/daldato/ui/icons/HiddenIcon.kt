/*
 * Builds a crossed-out eye outline icon by passing three SVG stroke paths to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object HiddenIcon : () -> ImageVector {
    /**
     * The eye spans x 2.8–21.2 and y 6–18, and the diagonal from (4,4) to (20,20) crosses it and
     * the radius-2.8 pupil at (12,12).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Hidden",
        filled = false,
        strokeData = listOf(
            "M2.8 12C4.7 8.2 8 6 12 6s7.3 2.2 9.2 6c-1.9 3.8-5.2 6-9.2 6s-7.3-2.2-9.2-6Z",
            "M12 14.8a2.8 2.8 0 1 0 0-5.6 2.8 2.8 0 0 0 0 5.6Z",
            "M4 4l16 16",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
