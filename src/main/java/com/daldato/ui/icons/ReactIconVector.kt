package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The arguments are passed by position, so their order here must match the order of the build
 * parameters.
 */
internal val ReactIconVector: ImageVector by lazy {
    SaatvaIcons.build("React",
        false,
        listOf(
            "M19.6 11.2a7.9 7.9 0 1 1-7.3-7.2",
            "M8.6 14.3a4.2 4.2 0 0 0 6.2.2",
            "M18 3v5",
            "M15.5 5.5h5",
        ),
        // eye dots go in the second list, the filled shapes list stays empty
        listOf(
            "M9.2 10h.01",
            "M13.8 10h.01",
        ),
        emptyList())
}
