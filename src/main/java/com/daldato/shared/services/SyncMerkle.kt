package com.daldato.shared.services

import java.security.MessageDigest

/// Deterministic ordered Merkle tree over `DeltaOperation`s. Anyone holding the same
/// operations can recompute the same root, or verify a single-op inclusion proof
/// against it. Leaves are sorted by op id, and an odd node is paired with itself.
object SyncMerkle {
    private fun hash(bytes: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(bytes)

    // Domain-separated leaf/parent hashing prevents a second-preimage weakness where an
    // internal node could be substituted for a leaf (RFC 6962 style).
    private fun leaf(op: DeltaOperation): ByteArray =
        hash(byteArrayOf(0) + serviceJson.encodeToString(DeltaOperation.serializer(), op).encodeToByteArray())

    private fun parent(a: ByteArray, b: ByteArray): ByteArray =
        hash(byteArrayOf(1) + a + b)

    private fun hex(bytes: ByteArray): String =
        bytes.joinToString("") { b -> ((b.toInt() and 0xFF).toString(16)).padStart(2, '0') }

    private fun unhex(value: String): ByteArray {
        // Only 64 lowercase hex digits (32 bytes) are accepted; anything else throws.
        require(value.matches(Regex("[a-f0-9]{64}")))
        return ByteArray(32) { i -> value.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
    }

    /// For an empty op set the root is the SHA-256 of the single byte 2.
    fun root(operations: List<DeltaOperation>): String {
        var level = operations.sortedBy { it.id }.map { leaf(it) }
        // Tag 2 keeps the empty root apart from leaf (0) and parent (1) hashes.
        if (level.isEmpty()) return hex(hash(byteArrayOf(2)))
        while (level.size > 1) {
            level = level.chunked(2).map { pair ->
                val a = pair[0]
                val b = if (pair.size > 1) pair[1] else a
                parent(a, b)
            }
        }
        return hex(level.single())
    }

    fun proof(operations: List<DeltaOperation>, id: String): MerkleProof {
        // Same id sort as root() so index lines up; with duplicate ids the first match is proven.
        val sorted = operations.sortedBy { it.id }
        var index = sorted.indexOfFirst { it.id == id }
        require(index >= 0)
        var level = sorted.map { leaf(it) }
        // Kept because index is halved each level.
        val start = index
        val siblings = mutableListOf<String>()
        while (level.size > 1) {
            val sibling = index xor 1
            // For the last node of an odd level, the node itself is recorded, matching root()'s
            // self-pairing.
            siblings += hex(if (sibling < level.size) level[sibling] else level[index])
            index /= 2
            level = level.chunked(2).map { pair -> parent(pair[0], if (pair.size > 1) pair[1] else pair[0]) }
        }
        return MerkleProof(start, sorted.size, siblings)
    }

    // Caps stop a hostile proof from burning CPU with an enormous tree/loop.
    fun verify(op: DeltaOperation, proof: MerkleProof, root: String): Boolean {
        // 14 siblings is enough for 10000 leaves, since 2^14 = 16384.
        require(proof.total in 1..10000 && proof.index in 0 until proof.total && proof.siblings.size <= 14)
        var level = proof.total
        var index = proof.index
        var current = leaf(op)
        var step = 0
        while (level > 1) {
            require(step < proof.siblings.size)
            val sibling = unhex(proof.siblings[step++])
            current = if (index % 2 == 0) parent(current, sibling) else parent(sibling, current)
            // Halving rounded up mirrors the self-paired odd node in root(): a total of 5 shrinks
            // 5→3→2→1, so the proof needs 3 siblings.
            level = (level + 1) / 2
            index /= 2
        }
        // Exactly one sibling per level; extra entries make require throw rather than return
        // false.
        require(step == proof.siblings.size)
        // Constant-time: the challenger controls this proof, so don't leak root-prefix
        // timing through byte-by-byte early-exit comparison.
        return MessageDigest.isEqual(current, unhex(root))
    }
}
