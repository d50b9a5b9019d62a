/*
 * Looks up the winning BLOCK_USER operation for a target user under the key kind:userId, returning
 * null when none is recorded.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal class CanonicalBlockOp(private val target: UserId) : (LocalServiceState) -> DeltaOperation? {
    override fun invoke(state: LocalServiceState): DeltaOperation? = state.winners["${DeltaKind.BLOCK_USER}:${target.value}"]
}
