/*
 * Builds the close icon from the two diagonals of the square from (6, 6) to (18, 18), which cross
 * at (12, 12).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Close — an X. */
internal object CloseIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Close",
        autoMirror = false,
        strokes = listOf(
            "M6 6l12 12",
            "M18 6 6 18",
        ),
    )
}
