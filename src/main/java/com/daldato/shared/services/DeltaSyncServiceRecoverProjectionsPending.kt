/*
 * Looks up at most the first 100 pending ids; getValue throws for an id with no stored operation.
 */
package com.daldato.shared.services

internal object DeltaSyncServiceRecoverProjectionsPending : (LocalServiceState) -> List<DeltaOperation> {
    override fun invoke(s: LocalServiceState): List<DeltaOperation> {
      return s.pendingProjections.take(100).map { s.operations.getValue(it) }
    }
}
