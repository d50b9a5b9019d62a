/*
 * Builds the block icon from a circle of radius 8.5 centred at (12, 12) and a diagonal from (6, 6)
 * to (18, 18) through that centre.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Block — slashed circle. */
internal object BlockIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Block",
        autoMirror = false,
        strokes = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M6 6l12 12",
        ),
    )
}
