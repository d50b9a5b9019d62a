/*
 * Builds the handset icon as one closed stroke. It starts at the top earpiece near (8.3, 3.9),
 * bends through an arc of radius 9.4 to the lower earpiece, and curves back to its start.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Calls — handset. */
internal object CallsIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Calls",
        autoMirror = false,
        strokes = listOf(
            "M8.3 3.9c.7-.2 1.4.2 1.7.8l1.2 2.7c.3.6.1 1.3-.4 1.7l-1.5 1.1a9.4 9.4 0 0 0 4.5 4.5l1.1-1.5c.4-.5 1.1-.7 1.7-.4l2.7 1.2c.6.3 1 1 .8 1.7l-.5 1.9c-.2.8-1 1.4-1.8 1.3C10.7 18.4 5.6 13.3 5.1 6.2 5 5.4 5.6 4.6 6.4 4.4Z",
        ),
    )
}
