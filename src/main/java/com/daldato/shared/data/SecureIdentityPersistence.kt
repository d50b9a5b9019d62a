/*
 * Keeps one secret per purpose as a JSON record in secure storage, while the database holds only a
 * reference row with an id, a generation and a status. Storage keys combine id and generation, so
 * each replacement writes a new blob under the next generation and deletes the old blob only after
 * the database commits. Rows from a legacy table that held key material directly block create and
 * read until migrateLegacy moves them. Decoded and legacy copies of secrets are zero-filled once
 * used.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

public class SecureIdentityPersistence(private val db: SaatvaDatabase, private val storage: SecureStorage?) {
    internal val q: SaatvaDatabaseQueries get() = db.saatvaDatabaseQueries

    public fun create(purpose: String, material: ByteArray): Result<Unit> = runCatching {
        // An existing reference must never be overwritten here; replace is the path for that.
        q.selectIdentityRef(purpose).executeAsOneOrNull()?.let { throw IllegalStateException("Explicit identity replacement required") }
        // The check fails for any non-null legacy key, so a legacy row aborts create after its
        // bytes are zeroed.
        q.selectIdentityKey(purpose).executeAsOneOrNull()?.let { legacy ->
            try { check(legacy == null) { "Legacy identity migration required" } } finally { legacy?.fill(0) }
        }
        write(purpose, material, null)
    }

    public fun read(purpose: String): Result<ByteArray?> = runCatching {
        val storage = storage ?: throw IllegalStateException("Identity secure storage not configured")
        val ref = q.selectIdentityRef(purpose).executeAsOneOrNull()
        if (ref == null) {
            q.selectIdentityKey(purpose).executeAsOneOrNull()?.let { legacy ->
                try { check(legacy == null) { "Legacy identity migration required" } } finally { legacy?.fill(0) }
            }
            return@runCatching null
        }
        // A wiped identity keeps its row but must not be read back as a secret.
        check(ref.status == "LIVE") { "Identity has been wiped" }
        val bytes = storage.get(key(ref.id, ref.generation)) ?: error("Protected identity unavailable")
        val record = try {
            Json.decodeFromString(IdentityRecord.serializer(), bytes.decodeToString())
        } catch (_: Exception) { error("Protected identity corrupt") } finally { bytes.fill(0) }
        // The blob must match the requested purpose, the reference generation and record version
        // 1. On a mismatch the decoded material is zeroed before failing.
        if (record.purpose != purpose || record.generation != ref.generation || record.version != 1) { record.material.fill(0); error("Protected identity binding mismatch") }
        record.material
    }

    public fun replace(purpose: String, material: ByteArray, expectedGeneration: Long): Result<Unit> = runCatching {
        val ref = q.selectIdentityRef(purpose).executeAsOneOrNull() ?: throw IllegalStateException("Unknown identity")
        check(ref.generation == expectedGeneration) { "Identity generation changed" }
        // For a live identity the current blob is read and validated first, so a missing or
        // corrupt blob stops the replacement. The decoded copy is zeroed at once.
        if (ref.status == "LIVE") { val old = read(purpose).getOrThrow(); old?.fill(0) }
        write(purpose, material, expectedGeneration)
    }

    private fun write(purpose: String, material: ByteArray, expected: Long?) {
        require(purpose.length in 1..128 && material.size in 1..65536)
        val storage = storage ?: throw IllegalStateException("Identity secure storage not configured")
        var prepared: String? = null
        var old: String? = null
        try {
            // The blob is put inside the transaction. If anything throws, the catch below deletes
            // the prepared blob so that no unreferenced key is left in storage.
            db.transaction {
                val current = q.selectIdentityRef(purpose).executeAsOneOrNull()
                if (expected == null) { check(current == null); q.insertIdentityRef(purpose) } else { check(current?.generation == expected); requireNotNull(current); old = key(current.id, current.generation) }
                // For replace, expected 3 gives next 4, target identity-<id>-4 and old
                // identity-<id>-3. A new row keeps whatever generation its insert produced.
                val row = q.selectIdentityRef(purpose).executeAsOne(); val next = if (expected == null) row.generation else { check(expected < Long.MAX_VALUE); expected + 1 }
                val target = key(row.id, next)
                val record = Json.encodeToString(IdentityRecord.serializer(), IdentityRecord(1, purpose, next, material)).encodeToByteArray()
                try { storage.put(target, record); prepared = target } finally { record.fill(0) }
                if (expected != null) q.advanceIdentityGeneration(next, purpose)
                q.secureLegacyDeletion(); q.deleteLegacyIdentity(purpose)
            }
        } catch (error: Exception) { prepared?.let { try { storage.delete(it) } catch (cleanup: Exception) { error.addSuppressed(cleanup) } }; throw error }
        // The old blob is removed only after the commit, so a failed replace leaves the previous
        // generation readable.
        old?.let { storage.delete(it) }
    }

    public fun migrateLegacy(): Result<Int> = runCatching {
        check(storage != null) { "Identity secure storage not configured" }
        val legacy = q.selectLegacyIdentities().executeAsList()
        // The finally block zero-fills every legacy key array, whether migration succeeds or
        // fails.
        try {
            legacy.forEach { row ->
                check(q.selectIdentityRef(row.purpose).executeAsOneOrNull() == null) { "Conflicting legacy identity requires explicit recovery" }
                write(row.purpose, row.key_material, null)
            }
            legacy.size
        } finally { legacy.forEach { it.key_material.fill(0) } }
    }

    public fun wipe(): Result<Unit> = runCatching {
        val storage = storage ?: throw IllegalStateException("Identity secure storage not configured")
        val refs = q.selectAllIdentityRefs().executeAsList()
        // References are marked wiped and legacy rows deleted in one transaction. Blobs are
        // deleted only afterwards, so a failed delete there leaves the rows already wiped.
        db.transaction {
            refs.forEach { q.wipeIdentityRef(it.purpose) }
            q.secureLegacyDeletion(); q.selectLegacyIdentities().executeAsList().forEach { q.deleteLegacyIdentity(it.purpose); it.key_material.fill(0) }
        }
        refs.forEach { storage.delete(key(it.id, it.generation)) }
    }

    /**
     * For example, id 7 at generation 2 maps to identity-7-2.
     */
    private fun key(id: Long, generation: Long) = "identity-$id-$generation"
}

/**
 * The protected blob of one identity generation. toString is fixed so key material never reaches
 * a log.
 */
@Serializable
private data class IdentityRecord(
    val version: Int,
    val purpose: String,
    val generation: Long,
    val material: ByteArray,
) {
    override fun toString(): String = "IdentityRecord(redacted)"
}
