/*
 * Builds an outline icon of people by passing four SVG stroke paths, with no dots or fills, to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ContactsIcon : () -> ImageVector {
    /**
     * The first two paths form a head circle of radius 3.25 centred at (9,8.25) and its shoulders;
     * the last two only partly outline a second figure further right.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Contacts",
        filled = false,
        strokeData = listOf(
            "M9 11.5a3.25 3.25 0 1 0 0-6.5 3.25 3.25 0 0 0 0 6.5Z",
            "M3.5 19.5c.4-3 2.7-5 5.5-5s5.1 2 5.5 5",
            "M16 11.2a2.6 2.6 0 1 0 0-5.2",
            "M17.6 14.3c1.6.5 2.7 2.4 2.9 4.7",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
