/*
 * Stores a self message in local state, keyed by its id.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.SelfMessage

internal class PutSelfMessage(private val value: SelfMessage) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        // Storage is capped at 10,000 entries: once full, a new id is rejected, but an existing id
        // can still be overwritten.
        require(state.selfMessages.size < 10_000 || value.id in state.selfMessages.keys)
        state.selfMessages[value.id] = value
    }
}
