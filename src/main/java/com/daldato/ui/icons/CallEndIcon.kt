/*
 * Builds the hang-up icon as one closed stroke: a handset spanning x 3.2 to 20.8, whose inner edge
 * is an arc of radius 10.6 over a 5.6-wide chord centred on x 12.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Call-end — inverted handset ("hang up"). */
internal object CallEndIcon : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "CallEnd",
        autoMirror = false,
        strokes = listOf(
            "M3.2 13.8c4.8-4.2 12.8-4.2 17.6 0l-1.2 2.3c-.3.5-.9.7-1.4.5l-2.6-1.1c-.5-.2-.8-.7-.8-1.2v-1.5a10.6 10.6 0 0 0-5.6 0v1.5c0 .5-.3 1-.8 1.2l-2.6 1.1c-.5.2-1.1 0-1.4-.5Z",
        ),
    )
}
