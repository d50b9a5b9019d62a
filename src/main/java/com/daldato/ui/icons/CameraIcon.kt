/*
 * Builds the camera icon from a body spanning x 4 to 20 with 2-unit rounded corners and a raised
 * top between y 4.5 and 6.5, plus a lens of radius 3.2 centred at (12, 12.8).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Camera — body with a round lens. */
internal object CameraIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Camera",
        autoMirror = false,
        strokes = listOf(
            "M4 8.5a2 2 0 0 1 2-2h1.8l1.4-2h5.6l1.4 2H18a2 2 0 0 1 2 2V17a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2Z",
            "M12 16a3.2 3.2 0 1 0 0-6.4 3.2 3.2 0 0 0 0 6.4Z",
        ),
    )
}
