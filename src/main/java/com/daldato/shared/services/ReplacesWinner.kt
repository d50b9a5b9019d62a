/*
 * Decides whether an incoming operation should become the winner for its kind and entity.
 */
package com.daldato.shared.services

internal class ReplacesWinner(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean {
        val existing = state.operations[op.id]
        if (existing != null) {
            // A known id must carry a byte-identical serialized operation, or require throws; an
            // exact duplicate returns false.
            require(
                serviceJson.encodeToString(DeltaOperation.serializer(), existing).encodeToByteArray()
                    .contentEquals(serviceJson.encodeToString(DeltaOperation.serializer(), op).encodeToByteArray()),
            )
            return false
        }
        val previous = state.winners["${op.kind}:${op.entityId}"]
        // Delivery, expiry, delete and deletion-state operations always replace the winner. Other
        // kinds win only when no winner exists, or when they compare greater by clock, then
        // origin, then id, so equal clocks are decided by origin.
        return op.kind in setOf(DeltaKind.DELIVERY, DeltaKind.EXPIRY, DeltaKind.DELETE_MESSAGE, DeltaKind.DELETION_STATE) ||
            previous == null ||
            compareValuesBy(op, previous, ClockOf, OriginOf, IdOf) > 0
    }
}
