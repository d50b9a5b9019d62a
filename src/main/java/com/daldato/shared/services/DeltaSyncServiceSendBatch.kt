/*
 * Builds a sync batch for a peer, or returns the batch already pending for it. Candidates are
 * operations the peer hasn't acknowledged and that aren't pending projection, ordered by clock,
 * origin, then id, each paired with a Merkle proof against the root of all operations.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import java.util.UUID
import kotlinx.serialization.encodeToString

internal class DeltaSyncServiceSendBatch(
    private val peer: DeviceId,
    private val service: DeltaSyncService,
) : (LocalServiceState) -> SyncBatch? {
    override fun invoke(s: LocalServiceState): SyncBatch? {
        s.pendingSync[peer.value]?.let { return@invoke it }
        val operations = s.operations.values.toList()
        val acknowledgements = s.acknowledged[peer.value].orEmpty()
        val candidates = operations.filter {
            it.id !in acknowledgements && it.id !in s.pendingProjections
        }.sortedWith(compareBy(DeltaOperation::clock, { it.origin.value }, DeltaOperation::id))
        if (candidates.isEmpty()) return@invoke null
        val selected = mutableListOf<DeltaOperation>()
        val proofs = mutableListOf<MerkleProof>()
        // Takes at most 100 candidates and stops at the first that would push the combined size
        // over the limit; if even the first is too big, the batch fails.
        for (operation in candidates.take(100)) {
            val proof = SyncMerkle.proof(operations, operation.id)
            // Stop once the encoded deltas plus proofs would exceed the batch byte limit
            if (serviceJson.encodeToString(selected + operation).encodeToByteArray().size +
                serviceJson.encodeToString(proofs + proof).encodeToByteArray().size > 44000
            ) break
            selected += operation
            proofs += proof
        }
        if (selected.isEmpty()) error("Delta exceeds batch limit")
        val batch = SyncBatch(UUID.randomUUID().toString(), SyncMerkle.root(operations), selected, proofs)
        s.pendingSync[peer.value] = batch
        return batch
    }
}
