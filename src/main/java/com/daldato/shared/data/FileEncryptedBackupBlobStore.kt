/*
 * Keeps each backup as one file, named by a random UUID, in the given directory. write lays out
 * the magic number and version, then the JSON manifest, MAC and payload, each with a length
 * prefix. read parses that same layout under the same per-field limits, so the two must change
 * together. Every reference passes through file(), which accepts only canonical UUID strings.
 */
package com.daldato.shared.data

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

/** Durable local backup blob store. */
class FileEncryptedBackupBlobStore(
    private val directory: File,
) : EncryptedBackupBlobStore {
    init {
        check(directory.isDirectory || directory.mkdirs()) { "Backup storage unavailable" }
    }

    override fun write(backup: EncryptedBackup): String {
        // These bounds mirror the per-field limits that read enforces.
        require(backup.payload.size in 1..MAX_PAYLOAD && backup.mac.size in 1..MAX_AUTH)
        val manifest = Json.encodeToString(BackupManifest.serializer(), backup.manifest)
            .toByteArray(Charsets.UTF_8)
        require(manifest.size in 1..MAX_MANIFEST)
        val reference = UUID.randomUUID().toString()
        val destination = file(reference)
        // Bytes go to a pending file first, so the final name appears only once the data is
        // complete and synced.
        val tempFile = File.createTempFile("backup-", ".pending", directory)
        try {
            FileOutputStream(tempFile).use {
                val output = DataOutputStream(it)
                output.writeInt(MAGIC)
                output.writeInt(1) // format version
                output.field(manifest)
                output.field(backup.mac)
                output.field(backup.payload)
                output.flush()
                it.fd.sync()
            }
            check(!destination.exists() && tempFile.renameTo(destination)) { "Backup commit failed" }
            return reference
        } finally {
            manifest.fill(0)
            // After a successful rename the temp file no longer exists, so this removes it only
            // when writing or renaming failed.
            tempFile.delete()
        }
    }

    override fun read(reference: String): EncryptedBackup {
        val source = file(reference)
        // A missing file reports length 0 and fails here, before any stream is opened.
        check(source.length() in 1..(MAX_TOTAL)) { "Backup unavailable or corrupt" }
        return DataInputStream(FileInputStream(source)).use { input ->
            require(input.readInt() == MAGIC && input.readInt() == 1) { "Invalid backup format" }
            val encoded = input.field(MAX_MANIFEST)
            val manifest = try {
                Json.decodeFromString(BackupManifest.serializer(), String(encoded, Charsets.UTF_8))
            } finally {
                // The encoded manifest bytes are zeroed even when JSON decoding throws.
                encoded.fill(0)
            }
            val mac = input.field(MAX_AUTH)
            val payload = input.field(MAX_PAYLOAD)
            // Any bytes left after the payload make the file invalid.
            check(input.read() == -1) { "Invalid backup length" }
            EncryptedBackup(manifest, payload, mac)
        }
    }

    override fun delete(reference: String) {
        val target = file(reference)
        // Deleting a reference that has no file succeeds without error.
        check(!target.exists() || target.delete()) { "Backup deletion failed" }
    }

    private fun file(reference: String): File {
        // The round trip through UUID rejects non-canonical input, such as an upper-case UUID or a
        // path like "../x", so a reference maps to exactly one file name.
        require(UUID.fromString(reference).toString() == reference) { "Invalid backup reference" }
        return File(directory, "$reference.saatvabackup")
    }

    private fun DataOutputStream.field(bytes: ByteArray) {
        writeInt(bytes.size)
        write(bytes)
    }

    private fun DataInputStream.field(max: Int): ByteArray {
        val size = readInt()
        // The length prefix must be positive, within the field limit and no larger than what the
        // stream reports available, before the array is allocated.
        require(size in 1..max && size <= available()) { "Invalid backup length" }
        return ByteArray(size).also { readFully(it) }
    }

    companion object {
        private const val MAGIC = 0x5341424B
        private const val MAX_MANIFEST = 4 * 1024 * 1024
        private const val MAX_PAYLOAD = 64 * 1024 * 1024
        private const val MAX_AUTH = 4 * 1024
        // header (magic, version) plus three length prefixes
        private const val MAX_TOTAL = MAX_MANIFEST + MAX_PAYLOAD + MAX_AUTH + 20
    }
}
