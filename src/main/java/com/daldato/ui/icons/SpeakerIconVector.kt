/*
 * Lazily builds the Speaker icon: a right-facing speaker body with two arcs of radius 4 and 7.5 to
 * its right, with autoMirror set.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SpeakerIconVector: ImageVector by lazy {
    SaatvaIcons.build("Speaker",
        autoMirror = true,
        strokes = listOf(
            "M4.5 9.5h3l4.5-4v13l-4.5-4h-3a1 1 0 0 1-1-1v-3a1 1 0 0 1 1-1Z",
            "M15.5 9a4 4 0 0 1 0 6",
            "M18 6.5a7.5 7.5 0 0 1 0 11",
        ))
}
