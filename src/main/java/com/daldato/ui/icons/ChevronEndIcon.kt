/*
 * Builds the trailing chevron as one open stroke through (9.5, 6), the tip (15.5, 12) and (9.5,
 * 18).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Trailing chevron. Auto-mirrors under RTL.
 */
internal object ChevronEndIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "ChevronEnd",
        autoMirror = true,
        strokes = listOf("M9.5 6l6 6-6 6"),
    )
}
