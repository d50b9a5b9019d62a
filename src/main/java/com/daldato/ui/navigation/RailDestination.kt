/*
 * One rail entry; its route is what selecting it passes to onSelect.
 */
package com.daldato.ui.navigation

import com.daldato.ui.icons.AppIcon

internal class RailDestination(
    val route: String,
    val label: String,
    val icon: AppIcon,
    val badgeCount: Int = 0,
)
