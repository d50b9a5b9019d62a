/*
 * Builds the megaphone icon from three stroked SVG paths and requests auto-mirroring.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Announcement / megaphone icon. */
internal object AnnouncementIcon : () -> ImageVector {
    /**
     * The bell opens at x 15, and the arc of radius 3 from (18.5, 9.5) to (18.5, 14.5) is a sound
     * wave in front of it.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Announcement",
        autoMirror = true,
        strokes = listOf(
            "M4.5 10v4a1 1 0 0 0 1 1H8l7 4V5L8 9H5.5a1 1 0 0 0-1 1Z",
            "M18.5 9.5a3 3 0 0 1 0 5",
            "M8 15l1 4.5",
        ),
    )
}
