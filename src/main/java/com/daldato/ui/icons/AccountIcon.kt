/*
 * Builds the Account icon as an ImageVector from three stroked SVG paths, without dots or
 * mirroring.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Account icon — a person inside a circle. */
internal object AccountIcon : () -> ImageVector {
    /**
     * The outer circle has radius 8.5 around (12, 12). The head circle has radius 3 and is centred
     * at (12, 9.5).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Account",
        autoMirror = false,
        strokes = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M12 12.5a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
            "M6.6 18.2c1.2-2 3.1-3.1 5.4-3.1s4.2 1.1 5.4 3.1",
        ),
    )
}
