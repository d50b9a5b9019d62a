/*
 * Serializable batch grouping delta operations and Merkle proofs under an id and root.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class SyncBatch(
    val id: String,
    val root: String,
    val operations: List<DeltaOperation>,
    val proofs: List<MerkleProof>
)
