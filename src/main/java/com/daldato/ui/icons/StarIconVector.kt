/*
 * Lazily builds the Star icon from one closed ten-vertex, five-pointed outline with its top point
 * at 12,4.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val StarIconVector: ImageVector by lazy {
    SaatvaIcons.build("Star",
        strokes = listOf(
            "M12 4l2.4 4.9 5.4.8-3.9 3.8.9 5.4L12 16.4l-4.8 2.5.9-5.4-3.9-3.8 5.4-.8Z",
        ))
}
