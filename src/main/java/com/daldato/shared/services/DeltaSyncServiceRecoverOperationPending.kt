/*
 * Tells whether a pending operation should still be projected: it must be pending and either the
 * current winner for its kind and entity, or one of four kinds exempt from that check.
 */
package com.daldato.shared.services

internal class DeltaSyncServiceRecoverOperationPending(
    private val op: DeltaOperation,
) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean {
      return op.id in s.pendingProjections && (
                s.winners["${op.kind}:${op.entityId}"]?.id == op.id ||
                    op.kind in setOf(
                        DeltaKind.DELIVERY,
                        DeltaKind.EXPIRY,
                        DeltaKind.DELETE_MESSAGE,
                        DeltaKind.DELETION_STATE,
                    )
                )
    }
}
