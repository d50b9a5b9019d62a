/*
 * Click handler object that forwards its destination's route to onSelect when invoked.
 */
package com.daldato.ui.navigation

private class RailItemSelectAction(
    private val onSelect: (String) -> Unit,
    private val destination: RailDestination,
) : () -> Unit {
    override fun invoke() = onSelect(destination.route)
}
