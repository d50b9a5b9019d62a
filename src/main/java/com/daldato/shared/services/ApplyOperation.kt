/*
 * Records an operation and moves the local clock forward; when apply is set, the operation also
 * becomes the winner for its kind and entity and is queued for projection.
 */
package com.daldato.shared.services

internal class ApplyOperation(
    private val op: DeltaOperation,
    private val apply: Boolean,
) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        state.operations[op.id] = op
        // The clock never moves backward, so a clock of 7 stays 7 after an operation at 5.
        state.clock = maxOf(state.clock, op.clock)
        if (apply) {
            state.winners["${op.kind}:${op.entityId}"] = op
            state.pendingProjections += op.id
        }
    }
}
