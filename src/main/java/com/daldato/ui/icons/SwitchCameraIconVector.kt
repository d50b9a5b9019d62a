/*
 * Lazily builds the SwitchCamera icon from a rounded camera body spanning x 4 to 20.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SwitchCameraIconVector: ImageVector by lazy {
    // Two opposing radius-2.8 arcs with their small arrowheads form a rotation loop in the middle
    // of the body.
    SaatvaIcons.build("SwitchCamera",
        strokes = listOf(
            "M4 8.5a2 2 0 0 1 2-2h1.8l1.4-2h5.6l1.4 2H18a2 2 0 0 1 2 2V17a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2Z",
            "M9.3 13.4a2.8 2.8 0 0 0 5 1",
            "M14.7 12.2a2.8 2.8 0 0 0-5-1",
            "M14.3 14.6l.1-1.3 1.3.2",
            "M9.7 11.6l-.1 1.3-1.3-.2",
        ))
}
