/*
 * True when this group id is absent from the lost-membership list.
 */
package com.daldato.shared.services

internal class GroupNotLostFilter(
    private val id: String
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.groupMembershipLost.none { it == id }
}
