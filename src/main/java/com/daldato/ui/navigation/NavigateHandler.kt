package com.daldato.ui.navigation

/** Routing callback that forwards a route to the [DesktopNavigator]. */
internal fun navigateHandler(navigator: DesktopNavigator): (String) -> Unit = { route -> navigator.navigate(route) }
