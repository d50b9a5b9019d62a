/*
 * Reports whether the state holds restored text keyed by this message id's string value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId

internal class RestoredMessageExists(
    private val id: MessageId
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.restoredMessages.containsKey(id.value)
}
