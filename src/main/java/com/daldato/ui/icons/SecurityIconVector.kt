/*
 * Lazily builds the Security icon: a shield outline from y 3.5 down to 20.5, enclosing a
 * checkmark.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SecurityIconVector: ImageVector by lazy {
    SaatvaIcons.build("Security",
        strokes = listOf(
            "M12 3.5l7 2.6v5.4c0 4.4-3 7.7-7 9-4-1.3-7-4.6-7-9V6.1Z",
            "M9 12l2.2 2.2L15.5 10",
        ))
}
