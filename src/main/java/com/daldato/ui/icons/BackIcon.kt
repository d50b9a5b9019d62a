/*
 * Builds the back arrow from a shaft running from x 19.5 to 5 and a chevron whose tip meets it at
 * (5, 12), and requests auto-mirroring.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Navigation back (left-pointing) arrow.
 */
internal object BackIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Back",
        autoMirror = true,
        strokes = listOf(
            "M19.5 12H5",
            "M11 6l-6 6 6 6",
        ),
    )
}
