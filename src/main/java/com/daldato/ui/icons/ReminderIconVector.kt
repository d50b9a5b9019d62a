/*
 * Lazily builds the Reminder icon: a radius-7 clock face centred at 12,13, hands meeting near its
 * centre, and two short ticks at the top corners.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val ReminderIconVector: ImageVector by lazy {
    SaatvaIcons.build("Reminder",
        strokes = listOf(
            "M12 20a7 7 0 1 0 0-14 7 7 0 0 0 0 14Z",
            "M12 10v3.2l2 1.3",
            "M5 4.5 3.5 6",
            "M19 4.5 20.5 6",
        ))
}
