package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.security.MessageDigest
import java.util.UUID

/**
 * The crash-safe, resumable plaintext assembly record for one attachment, staged chunk by chunk in the
 * [TransactionalSecureStorage]. Every step runs under the store's exclusive lock. Interrupted assemblies
 * resume by reusing already-staged chunk slots; completed chunks require only an existence check.
 */
class SecureAttachmentAssembly internal constructor(
    private val storage: TransactionalSecureStorage,
    private val id: String,
    private val authorize: (suspend () -> Boolean)? = null,
) {
    init {
        // Only the canonical UUID spelling is accepted, since any other form would give the same
        // assembly a different manifest key.
        require(UUID.fromString(id).toString() == id)
    }

    private val manifest = "assembly-$id"

    private fun load(): AssemblyState {
        val bytes = storage.get(manifest) ?: error("Required value was null.")
        return try {
            serviceJson.decodeFromString(AssemblyState.serializer(), bytes.decodeToString())
        } catch (_: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        } finally {
            bytes.fill(0)
        }
    }

    private fun save(state: AssemblyState) {
        val bytes = serviceJson.encodeToString(AssemblyState.serializer(), state).encodeToByteArray()
        try {
            storage.put(manifest, bytes)
        } finally {
            bytes.fill(0)
        }
    }

    /** Starts or safely retries this assembly; a same-ID request must describe the same chunk chain. */
    internal fun begin(ref: ChunkedAttachmentReference) { storage.exclusive {
        val bytes = serviceJson.encodeToString(ChunkedAttachmentReference.serializer(), ref).encodeToByteArray()
        val digest = try { ContentProtection.hash(bytes) } finally { bytes.fill(0) }
        if (storage.contains(manifest)) {
            val existing = load()
            // A retry must carry the same chunk chain; the fingerprints are compared in constant
            // time.
            require(MessageDigest.isEqual(existing.fingerprint, digest))
        } else {
            // Chunk slots are fresh random UUIDs, so the chunk keys are never derived from the
            // index or the ID.
            save(AssemblyState(digest, ref.chunks.map { UUID.randomUUID().toString() }, ref.chunks.map { it.plaintextSize }))
        }
    } }

    internal fun hasChunk(index: Int): Boolean = storage.exclusive {
        val state = load()
        index in state.received && storage.contains("assembled-${state.slots[index]}")
    }

    internal fun write(index: Int, bytes: ByteArray) { storage.exclusive {
        val state = load()
        // Once committed, the chunks are frozen, and each must match its declared plaintext size.
        require(!state.committed && bytes.size == state.sizes[index])
        // The chunk is stored before its index is recorded, so an interrupted write leaves the
        // index unreceived.
        storage.put("assembled-${state.slots[index]}", bytes)
        save(state.copy(received = state.received + index))
    } }

    /** Seals the assembly once every chunk is received and present in storage. */
    internal fun commit() { storage.exclusive {
        val state = load()
        require(state.slots.indices.all { it in state.received && storage.contains("assembled-${state.slots[it]}") })
        save(state.copy(committed = true))
    } }

    /**
     * Checks authorization (aborting the assembly when refused), then passes one committed chunk to
     * [action] inside one exclusive storage transaction and zeroes the buffer afterwards.
     */
    suspend fun <T> useChunk(index: Int, action: (ByteArray) -> T): T {
        // Without an authorize callback, access is always allowed.
        val ready = authorize?.let { it() } ?: true
        if (!ready) {
            // A refusal deletes the staged plaintext before the exception is thrown.
            abort()
            throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED)
        }
        return storage.exclusive {
            val state = load()
            check(state.committed)
            val bytes = storage.get("assembled-${state.slots[index]}") ?: error("Required value was null.")
            // The buffer is zeroed even when action throws, so action must not keep the array.
            try { action(bytes) } finally { bytes.fill(0) }
        }
    }

    /** Discards the staged plaintext chunks and the manifest. */
    fun abort() { storage.exclusive {
        if (storage.contains(manifest)) {
            // Every slot is deleted, including the ones never received.
            load().slots.forEach { storage.delete("assembled-$it") }
            storage.delete(manifest)
        }
    } }

}
