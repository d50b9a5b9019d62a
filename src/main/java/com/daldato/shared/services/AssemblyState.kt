package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Persisted reassembly state for one incoming transfer: the slot keys and
 * their sizes, which slots have been received, and whether it was committed.
 */
@Serializable
internal data class AssemblyState(
    val fingerprint: ByteArray,
    val slots: List<String>,
    val sizes: List<Int>,
    val received: Set<Int> = emptySet(),
    val committed: Boolean = false,
)
