/*
 * Lazily builds the Privacy icon from an almond outline spanning x 2.8 to 21.2 around a central
 * circle of radius 2.8.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val PrivacyIconVector: ImageVector by lazy {
    SaatvaIcons.build("Privacy",
        strokes = listOf(
            "M2.8 12C4.7 8.2 8 6 12 6s7.3 2.2 9.2 6c-1.9 3.8-5.2 6-9.2 6s-7.3-2.2-9.2-6Z",
            "M12 14.8a2.8 2.8 0 1 0 0-5.6 2.8 2.8 0 0 0 0 5.6Z",
        ))
}
