package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Missed call — V-shaped path with an arrow head at its start. */
internal object CallMissedIcon : () -> ImageVector {
    /**
     * The arrowhead sits at the V's starting corner (4.5, 8). Mirroring keeps it at the leading
     * side.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "CallMissed",
        autoMirror = true,
        strokes = listOf(
            "M4.5 8l7.5 7.5L19.5 8",
            "M4.5 12.5V8H9",
        ),
    )
}
