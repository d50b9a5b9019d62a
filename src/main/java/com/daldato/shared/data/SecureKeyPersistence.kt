/*
 * Stores and loads session and sender-key state as versioned JSON records in a SecureStorage, with
 * a database row per kind, context and sender serving as index and commit flag. The public store
 * and get methods pass a kind string, a wipe function and legacy-table callbacks into the shared
 * write and read paths, which run inside a database transaction and report failures through
 * Result. A write creates the ref row first, because the storage key is derived from its id, then
 * puts the record, removes the legacy row and only then marks the ref initialized. A read refuses
 * refs that are not yet marked.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

/**
 * When configuredStorage is null, every store and get call returns a failure instead of touching
 * the database.
 */
class SecureKeyPersistence(
    private val database: SaatvaDatabase,
    private val configuredStorage: SecureStorage?,
) {
    private val json = Json

    private val queries: SaatvaDatabaseQueries
        get() = database.saatvaDatabaseQueries

    fun storeSession(context: ConversationId, sender: DeviceId, value: Session): Result<Unit> = write(
        kind = "session",
        context = context.value,
        sender = sender,
        value = value,
        wipe = ::wipeSession,
        removeLegacy = {
            queries.deleteLegacySessionKey(context.value, sender.value)
        },
    )

    fun getSession(context: ConversationId, sender: DeviceId): Result<Session?> = read(
        kind = "session",
        context = context.value,
        sender = sender,
        wipe = ::wipeSession,
        legacyExists = {
            queries.legacySessionKeyExists(context.value, sender.value).executeAsOne()
        },
    )

    fun storeSenderKey(context: GroupId, sender: DeviceId, value: SenderKey): Result<Unit> = write(
        kind = "sender-key",
        context = context.value,
        sender = sender,
        value = value,
        wipe = ::wipeSenderKey,
        removeLegacy = {
            queries.deleteLegacySenderKey(context.value, sender.value)
        },
    )

    fun getSenderKey(context: GroupId, sender: DeviceId): Result<SenderKey?> = read(
        kind = "sender-key",
        context = context.value,
        sender = sender,
        wipe = ::wipeSenderKey,
        legacyExists = {
            queries.legacySenderKeyExists(context.value, sender.value).executeAsOne()
        },
    )

    private inline fun <reified T> write(
        kind: String,
        context: String,
        sender: DeviceId,
        value: T,
        crossinline wipe: (T) -> Unit,
        crossinline removeLegacy: () -> Unit,
    ): Result<Unit> = attempt {
        val storage = configuredStorage
            ?: throw IllegalStateException("Key secure storage not configured")
        database.transaction {
            // Ensure-then-select guarantees a ref row exists whose id can name the storage slot;
            // its initialized flag stays 0 until the last step of this transaction.
            queries.ensureProtectedKeyRef(kind, context, sender.value)
            val ref = queries.selectProtectedKeyRef(kind, context, sender.value).executeAsOne()
            val previous = storage.get(storageKey(ref))
            // An initialized ref whose stored bytes are gone is reported as lost material instead
            // of being silently refilled with new state.
            if (ref.initialized != 0L && previous == null) {
                throw IllegalStateException("Protected key material unavailable")
            }
            if (previous != null) {
                // The previous state is decoded, which also checks that it belongs to this slot,
                // and is then zeroed before being replaced.
                val old = decode<T>(previous, ref, wipe)
                wipe(old)
            }
            val record = ProtectedKeyRecord(
                version = 1,
                slot = ref.id,
                kind = kind,
                `context` = context,
                sender = sender,
                state = value,
            )
            val encoded = json.encodeToString(record).encodeToByteArray()
            // The encoded bytes are zeroed in the finally block whether the size check throws or
            // the put succeeds; 262144 bytes passes and 262145 is rejected.
            try {
                if (encoded.size > MAX_RECORD_BYTES) {
                    throw IllegalArgumentException("Protected key record exceeds storage limit")
                }
                storage.put(storageKey(ref), encoded)
            } finally {
                encoded.fill(0)
            }
            // Legacy removal and the commit flag run only after put returns, so a thrown put
            // leaves the ref uninitialized.
            removeLegacy()
            queries.markProtectedKeyRefInitialized(ref.id)
        }
    }

    private inline fun <reified T> read(
        kind: String,
        context: String,
        sender: DeviceId,
        crossinline wipe: (T) -> Unit,
        crossinline legacyExists: () -> Boolean,
    ): Result<T?> = attempt {
        val storage = configuredStorage
            ?: throw IllegalStateException("Key secure storage not configured")
        // Output is held outside the transaction so the catch below can zero decoded key material
        // if anything throws after decoding.
        var output: T? = null
        try {
            database.transaction {
                val ref = queries.selectProtectedKeyRef(kind, context, sender.value).executeAsOneOrNull()
                // With no ref, the result is a successful null unless a legacy row exists, which
                // fails instead.
                if (ref == null) {
                    if (legacyExists()) {
                        throw IllegalStateException("Legacy key material requires secure migration")
                    }
                } else {
                    // An initialized value other than 1 means a write never reached its commit
                    // step.
                    if (ref.initialized != 1L) {
                        throw IllegalStateException("Protected key record is not committed")
                    }
                    val encoded = storage.get(storageKey(ref))
                        ?: throw IllegalStateException("Protected key material unavailable")
                    output = decode<T>(encoded, ref, wipe)
                }
            }
            output
        } catch (error: Exception) {
            output?.let(wipe)
            throw error
        }
    }

    // Wipes the encoded bytes and rejects records that do not belong to the looked-up slot.
    private inline fun <reified T> decode(
        encoded: ByteArray,
        ref: Protected_key_refs,
        crossinline wipe: (T) -> Unit,
    ): T {
        val record = try {
            try {
                // An empty array fails this check and is reported as corrupt, like oversized or
                // undecodable input.
                check(encoded.size in 1..MAX_RECORD_BYTES)
                json.decodeFromString<ProtectedKeyRecord<T>>(
                    encoded.decodeToString(throwOnInvalidSequence = true),
                )
            } finally {
                encoded.fill(0)
            }
        } catch (error: Exception) {
            // Every parse or check failure becomes the same message, and the original cause is not
            // attached.
            throw IllegalStateException("Protected key record is corrupt")
        }
        // Comparing against the looked-up row refuses a record placed under another slot's storage
        // key.
        if (
            record.version != 1 ||
            record.slot != ref.id ||
            record.kind != ref.kind ||
            record.`context` != ref.context_id ||
            record.sender.value != ref.sender_device_id
        ) {
            wipe(record.state)
            throw IllegalStateException("Protected key record does not match lookup")
        }
        return record.state
    }

    /**
     * For example, kind "session" and id 7 give "keyrepo-session-7".
     */
    private fun storageKey(ref: Protected_key_refs): String =
        "keyrepo-${ref.kind}-${ref.id}"

    /**
     * Cancellation is rethrown rather than wrapped, so callers' cancellation still propagates;
     * other Exceptions become failures.
     */
    private inline fun <T> attempt(block: () -> T): Result<T> = try {
        Result.success(block())
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        Result.failure(error)
    }

    /**
     * Arrays are zeroed in place, which affects every holder of these same arrays.
     */
    private fun wipeSession(session: Session) {
        session.rootKey.fill(0)
        session.chainKeySend.fill(0)
        session.chainKeyReceive.fill(0)
        session.ratchetKeyPairSend.privateKey.fill(0)
        session.ratchetKeyPairSend.publicKey.fill(0)
        session.ratchetKeyPairReceive.privateKey.fill(0)
        session.ratchetKeyPairReceive.publicKey.fill(0)
    }

    private fun wipeSenderKey(key: SenderKey) {
        key.chainKey.fill(0)
        key.signatureKeyPair.privateKey.fill(0)
        key.signatureKeyPair.publicKey.fill(0)
    }

    companion object {
        private const val MAX_RECORD_BYTES = 256 * 1024
    }
}
