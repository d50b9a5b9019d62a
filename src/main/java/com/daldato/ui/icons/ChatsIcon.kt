package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Chats — speech bubble with three dots. */
internal object ChatsIcon : () -> ImageVector {
    /**
     * Three "h.01" segments in the dots group, stroked with round caps, make dots at x 8.5, 12 and
     * 15.5, evenly spaced 3.5 apart on y 11.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Chats",
        autoMirror = false,
        strokes = listOf(
            "M12 4c4.7 0 8.5 3.1 8.5 7s-3.8 7-8.5 7c-1.1 0-2.2-.17-3.2-.5L4.5 19.5l1.3-3.4C4.3 14.8 3.5 13 3.5 11c0-3.9 3.8-7 8.5-7Z",
        ),
        dots = listOf(
            "M8.5 11h.01",
            "M12 11h.01",
            "M15.5 11h.01",
        ),
    )
}
