/*
 * Removes the operation from pending projections, returning whether it was still pending.
 */
package com.daldato.shared.services

internal class DeltaSyncServiceRecoverOperation(
    private val op: DeltaOperation,
) : (LocalServiceState) -> Boolean {
    override fun invoke(it: LocalServiceState): Boolean {
      return it.pendingProjections.remove(op.id)
    }
}
