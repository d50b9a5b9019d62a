package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Serializable so a proof can travel as JSON alongside the leaf it proves.
 */
@Serializable
data class MerkleProof(
    val index: Int,         // Leaf index in the tree
    val total: Int,         // Total leaf count
    val siblings: List<String>, // Proof path
)
