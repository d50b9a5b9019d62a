/*
 * Splits a local file into fixed-size chunks, encrypts each chunk with a per-attachment key,
 * spools the ciphertext in transactional storage, and later moves it to the blob store. The
 * reverse path fetches the chunks, decrypts them and writes them into a SecureAttachmentAssembly.
 * LocalServiceStore tracks each transfer: prepare reserves an entry and marks it ready once every
 * chunk is spooled, and upload requires that flag and records finished indices so a retry skips
 * them. delete removes the spooled copies, the blobs and the entry. Each chunk's nonce and AAD
 * come from the reference plus the chunk index, so a reordered chunk or altered metadata fails
 * decryption.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.util.UUID

class ChunkedAttachmentService(
    private val blobs: EncryptedAttachmentStore,
    private val spool: TransactionalSecureStorage,
    private val state: LocalServiceStore
) {
    companion object {
        /**
         * Chunk size in bytes (2 MiB); a 5 MiB file becomes three chunks of 2, 2 and 1 MiB.
         */
        const val CHUNK_SIZE = 2 * 1024 * 1024
        /**
         * Per-attachment limit; prepare and validate reject anything outside 1..MAX_SIZE bytes.
         */
        const val MAX_SIZE = 256L * 1024L * 1024L
        /**
         * Cap on the summed sizes of all tracked transfers, checked when prepare reserves a slot.
         */
        const val MAX_SPOOL_SIZE = 512L * 1024L * 1024L
    }

    fun assembly(id: String) = SecureAttachmentAssembly(spool, id)

    internal fun bind(message: String, reference: String) =
        state.transaction { bindAttachment(it, message, reference) }

    /**
     * Reuses the first assembly id stored for the message and generates a random one only on the
     * first call, so repeated calls for one message share an assembly id.
     */
    internal fun messageAssembly(message: String, authorize: suspend () -> Boolean): SecureAttachmentAssembly {
        val id = state.transaction { value ->
            value.attachmentAssemblies
                .getOrPut(message) { mutableSetOf(UUID.randomUUID().toString()) }
                .first()
        }
        return SecureAttachmentAssembly(spool, id, authorize)
    }

    /**
     * Lists every tracked transfer id, including ones still being prepared and not yet ready.
     */
    fun pending(): List<String> = state.transaction { it.chunkedAttachments.keys.toList() }

    // 12-byte nonce: the 8-byte prefix of the reference followed by the chunk index.
    private fun nonce(ref: ChunkedAttachmentReference, index: Int) =
        ByteBuffer.allocate(12).put(ref.noncePrefix).putInt(index).array()

    // Binds each chunk to its position and to the attachment's metadata.
    private fun aad(ref: ChunkedAttachmentReference, index: Int) = serviceJson.encodeToString(
        ChunkHeader(
            id = ref.id,
            kind = ref.kind,
            mime = ref.mime,
            size = ref.size,
            chunkSize = ref.chunkSize,
            count = ref.chunks.size,
            index = index
        )
    ).encodeToByteArray()

    /**
     * Throws IllegalArgumentException on any mismatch; the UUID round trip accepts only canonical
     * lowercase ids.
     */
    private fun validate(ref: ChunkedAttachmentReference) {
        require(
            ref.version == 2 &&
                UUID.fromString(ref.id).toString() == ref.id &&
                ref.size in 1L..MAX_SIZE &&
                ref.chunkSize == CHUNK_SIZE &&
                ref.key.size == 32 &&
                ref.noncePrefix.size == 8
        )
        // Ceiling division: 5 MiB gives (5 + 2 - 1) / 2 = 3 chunks, and 4 MiB gives exactly 2.
        require(ref.chunks.size == ((ref.size + CHUNK_SIZE - 1) / CHUNK_SIZE).toInt())
        // Chunk ids must be distinct because each id names both a spool entry and a blob.
        require(ref.chunks.map { it.id }.toSet().size == ref.chunks.size)
        // Only the last chunk may be short; for a 5 MiB file, index 2 expects min(2 MiB, 5 - 4
        // MiB) = 1 MiB.
        ref.chunks.forEachIndexed { index, chunk ->
            require(
                UUID.fromString(chunk.id).toString() == chunk.id &&
                    chunk.ciphertextHash.size == 32 &&
                    chunk.plaintextSize == minOf(CHUNK_SIZE.toLong(), ref.size - index.toLong() * CHUNK_SIZE).toInt()
            )
        }
    }

    suspend fun prepare(
        file: File,
        kind: AttachmentKind,
        mime: String
    ): Result<ChunkedAttachmentReference> = coreResult {
        withContext(Dispatchers.IO) {
            // Empty files are rejected, as are paths that are not regular files.
            require(file.isFile && file.length() in 1..MAX_SIZE)
            val size = file.length()
            // Kept so the end-of-read check can detect the file being rewritten while it is
            // chunked.
            val modified = file.lastModified()
            val count = ((size + CHUNK_SIZE - 1) / CHUNK_SIZE).toInt()
            val key = ContentProtection.random(32)
            val id = UUID.randomUUID().toString()
            val noncePrefix = ContentProtection.random(8)
            val chunks = ArrayList<AttachmentChunk>(count)
            // Descriptors start with an empty hash; the real ciphertext hash is filled in after
            // encryption.
            repeat(count) { index ->
                chunks += AttachmentChunk(
                    UUID.randomUUID().toString(),
                    ByteArray(0),
                    minOf(CHUNK_SIZE.toLong(), size - index.toLong() * CHUNK_SIZE).toInt()
                )
            }
            val base = ChunkedAttachmentReference(
                id = id,
                kind = kind,
                mime = mime,
                size = size,
                chunkSize = CHUNK_SIZE,
                noncePrefix = noncePrefix,
                key = key,
                chunks = chunks
            )
            // Tells the catch block whether a reservation exists that must be undone.
            var reserved = false
            try {
                // Allows at most 64 transfers and at most 512 MiB in total including this file;
                // the entry is stored not ready, so upload refuses it meanwhile.
                state.transaction { value ->
                    require(value.chunkedAttachments.size < 64)
                    require(value.chunkedAttachments.values.sumOf { it.reference.size } + size <= MAX_SPOOL_SIZE)
                    value.chunkedAttachments[base.id] = ChunkTransfer(base)
                    reserved = true
                }
                // Plain text gets a full UTF-8 decoding pass first; malformed input throws before
                // any chunk is spooled, and the decoded characters are discarded.
                if (mime == "text/plain") {
                    require(kind == AttachmentKind.DOCUMENT)
                    val decoder = Charsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                    InputStreamReader(FileInputStream(file), decoder).use { reader ->
                        val buffer = CharArray(4096)
                        try {
                            // Checks for cancellation between 4096-character reads.
                            while (reader.read(buffer) >= 0) currentCoroutineContext().ensureActive()
                        } finally {
                            buffer.fill('\u0000')
                        }
                    }
                }
                val descriptors = ArrayList<AttachmentChunk>()
                file.inputStream().buffered().use { input ->
                    base.chunks.forEachIndexed { index, chunk ->
                        currentCoroutineContext().ensureActive()
                        val plain = ByteArray(chunk.plaintextSize)
                        try {
                            var offset = 0
                            // read may return fewer bytes than requested, so the loop continues; a
                            // file shorter than its recorded size hits read <= 0 and fails.
                            while (offset < plain.size) {
                                val read = input.read(plain, offset, plain.size - offset)
                                require(read > 0)
                                offset += read
                            }
                            // Only the first chunk's plaintext is passed to
                            // AttachmentService.validate, and only for non-text MIME types.
                            if (index == 0 && mime != "text/plain") {
                                AttachmentService(blobs, spool, state).validate(kind, mime, plain)
                            }
                            // The per-index nonce and AAD tie this ciphertext to its position and
                            // to the reference's metadata.
                            val encrypted = ContentProtection.encrypt(key, nonce(base, index), aad(base, index), plain)
                            try {
                                // The ciphertext hash is kept so that upload and download can
                                // verify the stored bytes before using them.
                                spool.put("attachment-${chunk.id}", encrypted)
                                descriptors += chunk.copy(ciphertextHash = ContentProtection.hash(encrypted))
                            } finally {
                                encrypted.fill(0)
                            }
                        } finally {
                            plain.fill(0)
                        }
                    }
                    // After the last chunk the stream must be at EOF, and the size and
                    // modification time must be unchanged, which rejects files that grew or were
                    // rewritten.
                    require(input.read() == -1 && file.length() == size && file.lastModified() == modified)
                }
                val ref = base.copy(chunks = descriptors)
                // The final reference is validated before the transfer is marked ready.
                validate(ref)
                state.transaction { it.chunkedAttachments[base.id] = ChunkTransfer(ref, ready = true) }
                // The returned reference gets a copy of the key because the finally block zeroes
                // the original array.
                ref.copy(key = key.copyOf())
            } catch (error: Exception) {
                // Deletes every chunk's spool entry, including chunks never written; if any delete
                // throws, the entry is kept.
                if (reserved) {
                    // The reservation is only released once every spooled chunk is gone.
                    var cleared = true
                    base.chunks.forEach { chunk ->
                        try {
                            spool.delete("attachment-${chunk.id}")
                        } catch (e: Exception) {
                            cleared = false
                        }
                    }
                    if (cleared) state.transaction { value -> value.chunkedAttachments.remove(base.id) }
                }
                // Rethrown so coreResult reports the failure.
                throw error
            } finally {
                key.fill(0)
            }
        }
    }

    suspend fun upload(id: String): Result<ChunkedAttachmentReference> = coreResult {
        // An unknown id throws IllegalStateException.
        val transfer = state.transaction { checkNotNull(it.chunkedAttachments[id]) }
        require(transfer.ready)
        val ref = transfer.reference
        validate(ref)
        ref.chunks.forEachIndexed { index, chunk ->
            currentCoroutineContext().ensureActive()
            // The uploaded set is reread for each chunk, so after an interruption a rerun uploads
            // only the missing indices.
            if (index !in state.transaction { checkNotNull(it.chunkedAttachments[id]).uploaded }) {
                val ciphertext = spool.get("attachment-${chunk.id}")
                checkNotNull(ciphertext)
                try {
                    // Expects exactly 16 bytes more than the plaintext and the recorded hash,
                    // compared with MessageDigest.isEqual.
                    require(
                        ciphertext.size == chunk.plaintextSize + 16 &&
                            MessageDigest.isEqual(ContentProtection.hash(ciphertext), chunk.ciphertextHash)
                    )
                    blobs.put(chunk.id, ciphertext)
                    // The index is recorded only after blobs.put returns; a failure before that
                    // leaves the chunk to be uploaded again.
                    state.transaction { value ->
                        val current = checkNotNull(value.chunkedAttachments[id])
                        value.chunkedAttachments[id] =
                            current.copy(uploaded = current.uploaded + index)
                    }
                } finally {
                    ciphertext.fill(0)
                }
            }
        }
        // Hands back a key copy, leaving the stored reference's array untouched by callers.
        ref.copy(key = ref.key.copyOf())
    }

    suspend fun download(
        ref: ChunkedAttachmentReference,
        destination: SecureAttachmentAssembly
    ): Result<Unit> = coreResult {
        validate(ref)
        // Failures in validate or begin return before the loop, so they do not call abort.
        destination.begin(ref)
        ref.chunks.forEachIndexed { index, chunk ->
            currentCoroutineContext().ensureActive()
            // Chunks the assembly already holds are skipped, so a repeated download resumes.
            if (!destination.hasChunk(index)) {
                // A missing blob throws here and is caught below, aborting the assembly.
                val ciphertext = checkNotNull(blobs.get(chunk.id))
                try {
                    require(
                        ciphertext.size == chunk.plaintextSize + 16 &&
                            MessageDigest.isEqual(ContentProtection.hash(ciphertext), chunk.ciphertextHash)
                    )
                    // A wrong key, nonce, AAD or ciphertext makes decrypt throw, which also aborts
                    // the assembly.
                    val plain = ContentProtection.decrypt(ref.key, nonce(ref, index), aad(ref, index), ciphertext)
                    try {
                        destination.write(index, plain)
                    } finally {
                        plain.fill(0)
                    }
                } catch (error: Exception) {
                    destination.abort()
                    throw error
                } finally {
                    ciphertext.fill(0)
                }
            }
        }
        // Commit runs only after every chunk is written.
        destination.commit()
    }

    /**
     * An unknown id returns success without doing anything.
     */
    suspend fun delete(id: String): Result<Unit> = coreResult {
        state.transaction { it.chunkedAttachments[id] }?.let { transfer ->
            transfer.reference.chunks.forEach { chunk ->
                spool.delete("attachment-${chunk.id}")
                blobs.delete(chunk.id)
            }
            // The entry is removed only after every spool and blob delete has returned; a throwing
            // delete leaves it for another attempt.
            state.transaction { it.chunkedAttachments.remove(id) }
            // Zeroes the key array held by the reference read from the store.
            transfer.reference.key.fill(0)
        }
    }
}
