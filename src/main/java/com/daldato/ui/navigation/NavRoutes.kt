/*
 * Route keys for the top-level sections; DesktopNavigator.navigate ignores any route outside
 * TOP_LEVEL.
 */
package com.daldato.ui.navigation

internal object NavRoutes {
    const val CHATS = "chats"
    const val CALLS = "calls"
    const val CONTACTS = "contacts"
    const val SETTINGS = "settings"

    val TOP_LEVEL = listOf(CHATS, CALLS, CONTACTS, SETTINGS)
}
