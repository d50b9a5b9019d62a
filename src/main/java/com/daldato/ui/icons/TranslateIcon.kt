/*
 * Supplies the Translate icon by passing six SVG path strings to SaatvaIcons.build with autoMirror
 * off.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Implementing () -> ImageVector lets this object be passed wherever an icon-producing function is
 * expected.
 */
internal object TranslateIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Translate",
        autoMirror = false,
        paths = listOf(
            "M4 6.5h8",
            "M8 4.5v2",
            "M10.5 6.5c-.6 3.5-3 6.4-6 7.9",
            "M6.6 9.8c1.2 1.9 2.9 3.3 4.9 4.2",
            "M13 20l3.5-8 3.5 8",
            "M14.2 17.3h4.6",
        ),
        fillPathIndexes = emptyList(),
        highlightPathIndexes = emptyList(),
    )
}
