/*
 * Validates a peer's sync acknowledgement and records which operation ids that sender has
 * acknowledged.
 */
package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

internal class AcknowledgeSync(
    private val envelope: EncryptedEnvelope,
    private val frame: SyncFrame,
) : (LocalServiceState) -> Any? {
    override fun invoke(state: LocalServiceState): Any? {
        val pending = state.pendingSync[envelope.sender.value]
        return if (pending != null) {
            // The acknowledgement must match the pending batch id, its root and the exact ordered
            // list of operation ids; otherwise require throws IllegalArgumentException.
            require(
                pending.id == frame.acknowledgedBatch &&
                    pending.root == frame.acknowledgedRoot &&
                    pending.operations.map(DeltaOperation::id) == frame.operationIds,
            )
            state.acknowledged.getOrPut(envelope.sender.value, ::linkedSetOf).addAll(frame.operationIds)
            // The removed pending batch is returned as the result.
            state.pendingSync.remove(envelope.sender.value)
        } else {
            // With no pending batch, only ids already acknowledged are accepted, so acknowledged
            // {a, b} accepts [a] but rejects [a, c].
            require(state.acknowledged[envelope.sender.value].orEmpty().containsAll(frame.operationIds))
        }
    }
}
