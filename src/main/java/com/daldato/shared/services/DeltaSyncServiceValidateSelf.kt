/*
 * Rejects a self message whose id is already stored with a different value; an identical repeat or
 * a new id passes.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.SelfMessage

internal class DeltaSyncServiceValidateSelf(
    private val value: SelfMessage,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val current = s.selfMessages[value.id]
        require(current == null || current == value)
    }
}
