/*
 * Flips the navigator's info panel flag, opening a closed panel and closing an open one.
 */
package com.daldato.ui.navigation

internal class ChatsPaneToggleInfo(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.infoPanelOpen = !navigator.infoPanelOpen
    }

}
