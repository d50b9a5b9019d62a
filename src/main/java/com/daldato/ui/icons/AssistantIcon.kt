/*
 * Builds the Assistant icon from a chat-bubble outline, a four-pointed spark, and three dots
 * passed separately as zero-length segments.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Assistant icon — a spark over a chat bubble. */
internal object AssistantIcon : () -> ImageVector {
    /**
     * The bubble is left open between (11, 5.6) and (20.2, 10.3), leaving room for the spark
     * centred at (17, 5.65). The dots sit 3.5 apart on y 12.2.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Assistant",
        autoMirror = false,
        strokes = listOf(
            "M11 5.6C6.7 5.8 3.5 8.6 3.5 12c0 1.8.8 3.4 2.1 4.6L4.5 19.8l3.9-1.4c1 .4 2.2.6 3.6.6 4.7 0 8.5-3.1 8.5-7 0-.6-.1-1.2-.3-1.7",
            "M17 2.8l.85 2 2 .85-2 .85-.85 2-.85-2-2-.85 2-.85Z",
        ),
        dots = listOf(
            "M8.5 12.2h.01",
            "M12 12.2h.01",
            "M15.5 12.2h.01",
        ),
    )
}
