/*
 * Wraps one deletion as a state action that hands it to mergeDeletion.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

internal class MergeDeletionInto(private val value: MessageDeletion) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) = mergeDeletion(state, value)
}
