/*
 * Lazily builds the Poll icon: three bars standing on y 19.5, rising 6, 11 and 8 units.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val PollIconVector: ImageVector by lazy {
    SaatvaIcons.build("Poll",
        strokes = listOf(
            "M6 19.5v-6",
            "M12 19.5v-11",
            "M18 19.5v-8",
        ))
}
