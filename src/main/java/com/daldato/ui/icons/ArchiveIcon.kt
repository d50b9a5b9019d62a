/*
 * Builds the archive box icon: a lid rectangle from y 5.5 to 9.5, a body with rounded bottom
 * corners hanging from the lid's bottom edge, and a 4-wide handle at y 13.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Archive (box). */
internal object ArchiveIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Archive",
        autoMirror = false,
        strokes = listOf(
            "M4 5.5h16v4H4Z",
            "M5.5 9.5V18a1.5 1.5 0 0 0 1.5 1.5h10a1.5 1.5 0 0 0 1.5-1.5V9.5",
            "M10 13h4",
        ),
    )
}
