package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The arguments are passed by position, so their order here must match the build parameters. The
 * arc is left open toward the dots.
 */
internal val TimerIconVector: ImageVector by lazy {
    SaatvaIcons.build("Timer",
        false,
        listOf(
            "M12 4a8.25 8.25 0 1 1-8.25 8.25",
            "M12 8v4.5l2.7 1.6",
        ),
        // dots go in the second list, the filled shapes list stays empty
        listOf(
            "M4.3 8.6h.01",
            "M7.1 5.4h.01",
        ),
        emptyList())
}
