/*
 * Returns the state's deletions map values as a new list, in the map's iteration order.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

internal object DeletionsListReader : (LocalServiceState) -> List<MessageDeletion> {
    override fun invoke(state: LocalServiceState): List<MessageDeletion> =
        state.deletions.values.toList()
}
