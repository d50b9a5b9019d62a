package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Incoming call — arrow pointing down-left. Distinct from [CallsIcon] (the handset glyph).
 */
internal object CallIncomingIcon : () -> ImageVector {
    /**
     * autoMirror is true because the down-left direction is meaningful and should flip under
     * right-to-left layouts.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "CallIncoming",
        autoMirror = true,
        strokes = listOf(
            "M17 7 7 17",
            "M15 17H7V9",
        ),
    )
}
