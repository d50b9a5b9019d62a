package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Outgoing call — arrow pointing up-right. Pairs with [CallIncomingIcon].
 */
internal object CallOutgoingIcon : () -> ImageVector {
    /**
     * Mirrors the geometry of the incoming icon. autoMirror is true, so both arrows flip together
     * under right-to-left.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "CallOutgoing",
        autoMirror = true,
        strokes = listOf(
            "M7 17 17 7",
            "M9 7h8v8",
        ),
    )
}
