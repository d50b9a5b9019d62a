/*
 * Builds the paperclip icon from one open stroke whose nested arcs, of radius 1.8, 3.5 and 5.2,
 * form the clip's turns between two straight legs.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Attachment — paperclip. */
internal object AttachmentIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Attachment",
        autoMirror = false,
        strokes = listOf(
            "M15 7.5l-5.6 5.6a1.8 1.8 0 0 0 2.5 2.5l6.1-6.1a3.5 3.5 0 0 0-5-5L6.6 10.9a5.2 5.2 0 0 0 7.4 7.4l4.4-4.4",
        ),
    )
}
