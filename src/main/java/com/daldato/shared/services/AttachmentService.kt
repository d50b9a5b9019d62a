/*
 * Encrypts attachments for local staging and upload, and decrypts and checks them again on the way
 * back. prepare validates the bytes, encrypts them under a fresh random key and nonce, stores the
 * envelope in pending storage under "attachment-" plus the id, and records the reference in the
 * state store. upload then checks that envelope against the recorded hash and copies it to the
 * blob store. download and readPrepared both go through decrypt, which checks the reference shape,
 * length and hash, then checks the decrypted content again. Keys, envelopes and plaintext buffers
 * are zero-filled once they are no longer needed.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.MessageId
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException

class AttachmentService(
    private val blobs: EncryptedAttachmentStore,
    private val pending: TransactionalSecureStorage,
    private val state: LocalServiceStore,
) {
    /**
     * The 4 MiB cap is 4,194,304 bytes and bounds both validation on the way in and the declared
     * size accepted by decrypt.
     */
    companion object { const val MAX_SIZE = 4 * 1024 * 1024 }
    internal fun bind(message: MessageId, reference: String) {
        state.transaction { bindAttachment(it, message.value, reference) }
    }

    suspend fun prepareImage(
        file: File,
        preparation: LocalImagePreparation,
        policy: ImagePreparationPolicy,
    ): Result<AttachmentReference> {
        // CancellationException is rethrown so coroutine cancellation still propagates. Otherwise,
        // require failures from validation become INVALID_INPUT and any other non-Communications
        // error becomes STORAGE_FAILURE.
        return try {
            val image = preparation.prepare(file, policy).getOrThrow()
            try {
                Result.success(prepare(AttachmentKind.IMAGE, image.mime, image.bytes).getOrThrow())
            } finally {
                // The prepared image buffer is cleared whether or not encryption and storage
                // succeed.
                image.clear()
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (_: IllegalArgumentException) {
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }
    }

    /**
     * Only id, kind, mime and size go into the associated data. Adding or removing a field here
     * changes the bytes authenticated, so existing envelopes would stop decrypting.
     */
    private fun header(ref: AttachmentReference) = AttachmentHeader(
        id = ref.id,
        kind = ref.kind,
        mime = ref.mime,
        size = ref.size,
    ).run {
        serviceJson.encodeToString(AttachmentHeader.serializer(), this).encodeToByteArray()
    }

    fun prepare(kind: AttachmentKind, mime: String, plaintext: ByteArray, displayName: String? = null, durationMillis: Long? = null) = runCatching {
        validate(kind, mime, plaintext)
        require(
            displayName == null || displayName.length in 1..120 &&
                displayName.none { it == '/' || it == '\\' || it.isISOControl() },
        )
        // Duration, when given, must lie between 1 ms and 24 hours.
        require(durationMillis == null || durationMillis in 1..86_400_000)
        val id = UUID.randomUUID().toString()
        val key = ContentProtection.random(32)
        val nonce = ContentProtection.random(12)
        try {
            val base = AttachmentReference(
                id = id,
                kind = kind,
                mime = mime,
                size = plaintext.size,
                nonce = nonce,
                key = key,
                ciphertextHash = ByteArray(0),
                displayName = displayName,
                durationMillis = durationMillis,
            )
            // The header is bound to the ciphertext as associated data.
            val envelope = ContentProtection.encrypt(
                key = key,
                nonce = nonce,
                aad = header(base),
                bytes = plaintext,
            )
            // The hash covers the whole envelope, so any change to stored bytes is caught before
            // decryption is tried.
            val ref = base.copy(
                ciphertextHash = ContentProtection.hash(envelope),
            )
            try {
                pending.put("attachment-$id", envelope)
                state.transaction { it.attachments[id] = ref }
            } finally {
                // The local envelope copy is wiped even when the store or transaction throws.
                envelope.fill(0)
            }
            // The caller gets its own copy of the key, because the outer finally wipes the local
            // key array.
            ref.copy(key = key.copyOf())
        } finally {
            key.fill(0)
        }
    }

    suspend fun upload(id: String) = result {
        val ref = checkNotNull(state.transaction { it.attachments[id] })
        // The envelope comes from pending storage first. It falls back to the blob store, so a
        // repeated upload of an already uploaded id can still pass the hash check.
        val envelope = pending.get("attachment-$id") ?: checkNotNull(blobs.get(id))
        try {
            require(
                MessageDigest.isEqual(
                    ref.ciphertextHash,
                    ContentProtection.hash(envelope),
                ),
            )
            // Bytes are only sent to the blob store after the hash check passes.
            blobs.put(id, envelope)
        } finally {
            envelope.fill(0)
        }
        ref
    }
    suspend fun download(ref: AttachmentReference) = result { decrypt(ref, checkNotNull(blobs.get(ref.id))) }
    fun readPrepared(ref: AttachmentReference) = runCatching {
        val envelope = pending.get("attachment-${ref.id}") ?: error("Local prepared attachment unavailable")
        decrypt(ref, envelope)
    }
    private fun decrypt(ref: AttachmentReference, envelope: ByteArray): ByteArray {
        try {
            // These checks reject any reference with a different version or with key, nonce or
            // hash lengths other than 32, 12 and 32 bytes.
            require(
                ref.version == 1 &&
                    ref.size in 1..MAX_SIZE &&
                    ref.key.size == 32 &&
                    ref.nonce.size == 12 &&
                    ref.ciphertextHash.size == 32,
            )
            // Ciphertext is the plaintext size plus a 16-byte tag.
            require(
                envelope.size == ref.size + 16 &&
                    MessageDigest.isEqual(ContentProtection.hash(envelope), ref.ciphertextHash),
            )
            val plain = ContentProtection.decrypt(
                key = ref.key,
                nonce = ref.nonce,
                aad = header(ref),
                bytes = envelope,
            )
            // Decrypted content is checked again against its kind and mime, and the buffer is
            // wiped if that check fails.
            try {
                validate(ref.kind, ref.mime, plain)
            } catch (error: Exception) {
                plain.fill(0)
                throw error
            }
            return plain
        } finally {
            // The envelope passed in is always wiped, so callers must not reuse it after decrypt
            // returns or throws.
            envelope.fill(0)
        }
    }

    suspend fun delete(id: String) = result {
        // Pending bytes and the blob are removed before the state entry. The stored reference's
        // key is zero-filled as it is dropped.
        pending.delete("attachment-$id")
        blobs.delete(id)
        state.transaction { it.attachments.remove(id)?.key?.fill(0) }
        Unit
    }

    internal fun validate(kind: AttachmentKind, mime: String, bytes: ByteArray) {
        // Empty input is rejected, as is anything over MAX_SIZE.
        require(bytes.size in 1..MAX_SIZE)
        require(
            when (kind) {
                // Each kind accepts only its listed mime types, so the magic-byte switch below
                // never sees an unlisted mime.
                AttachmentKind.IMAGE -> mime == "image/png" || mime == "image/jpeg"
                AttachmentKind.VIDEO -> mime == "video/mp4"
                AttachmentKind.DOCUMENT -> mime == "application/pdf" || mime == "text/plain"
                AttachmentKind.AUDIO, AttachmentKind.VOICE -> mime == "audio/ogg" || mime == "audio/mpeg" || mime == "audio/wav"
            },
        )
        // Content must carry the magic bytes of its declared type.
        require(
            when (mime) {
                "image/jpeg" -> bytes.size >= 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes[2] == 0xFF.toByte()
                "application/pdf" -> "%PDF-".startsWith(bytes)
                "image/png" -> bytes.size >= 8 && bytes.take(8).toByteArray()
                    .contentEquals(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
                "audio/ogg" -> "OggS".startsWith(bytes)
                "audio/wav" -> "RIFF".startsWith(bytes) &&
                    bytes.size >= 12 &&
                    bytes.copyOfRange(8, 12).decodeToString() == "WAVE"
                "text/plain" -> runCatching {
                    // The decoder from newDecoder reports malformed input instead of replacing it,
                    // so invalid UTF-8 throws and fails the check.
                    Charsets.UTF_8.newDecoder().decode(
                        ByteBuffer.wrap(bytes),
                    )
                }.isSuccess
                "video/mp4" -> bytes.size >= 12 &&
                    bytes.copyOfRange(4, 8).decodeToString() == "ftyp"
                else -> "ID3".startsWith(bytes) ||
                    (
                        bytes.size >= 2 &&
                        bytes[0] == 0xFF.toByte() &&
                        (bytes[1].toInt() and 0xE0) == 0xE0
                    )
            },
        )
    }

    /**
     * Input shorter than the string yields fewer bytes, so the comparison fails instead of reading
     * past the end.
     */
    private fun String.startsWith(bytes: ByteArray) =
        bytes.take(length).toByteArray().contentEquals(encodeToByteArray())
}
