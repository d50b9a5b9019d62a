/*
 * Stand-in for Windows DPAPI (Crypt32 CryptProtectData/CryptUnprotectData behind WindowsSecureStorage)
 * for runs and tests off Windows. Each value is sealed with AES-256-GCM under a 32-byte master key
 * kept in an owner-only file beside the directory; a random 12-byte nonce is stored first and the
 * key name is the associated data, so a value does not open under another key name, as DPAPI's
 * entropy does not. The program never chooses it; tests and the development stand-ins do.
 */
package com.daldato.stubs

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.ProtectedFileStorage
import java.io.File
import java.io.FileOutputStream
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions

class AesGcmFileStorage(
    directory: File,
    private val keyFile: File = File(directory.absoluteFile.parentFile, "${directory.name}.key"),
) : ProtectedFileStorage(directory) {
    private val masterKey: ByteArray = loadOrCreateKey()

    override fun protect(key: String, value: ByteArray): ByteArray {
        val nonce = ContentProtection.random(12)
        return nonce + ContentProtection.encrypt(masterKey, nonce, key.toByteArray(Charsets.UTF_8), value)
    }

    override fun unprotect(key: String, value: ByteArray): ByteArray {
        require(value.size > 12)
        return ContentProtection.decrypt(masterKey, value.copyOf(12), key.toByteArray(Charsets.UTF_8), value.copyOfRange(12, value.size))
    }

    override fun commit(file: File, ciphertext: ByteArray) = replace(file, ciphertext, overwrite = true)

    private fun loadOrCreateKey(): ByteArray {
        if (!keyFile.exists()) {
            // A concurrent first start may win the move; its key is then the one read below.
            try { replace(keyFile, ContentProtection.random(32), overwrite = false) } catch (_: FileAlreadyExistsException) {}
        }
        return Files.readAllBytes(keyFile.toPath()).also { check(it.size == 32) { "Secure storage key corrupt" } }
    }

    /** Writes to a synced temp file in the same directory, then moves it into place in one step. */
    private fun replace(file: File, bytes: ByteArray, overwrite: Boolean) {
        val tmp = File.createTempFile("protected-", ".tmp", file.absoluteFile.parentFile)
        try {
            // Where the file system has no POSIX permissions, this failure is ignored and the file
            // keeps default access. DPAPI instead binds a value to the Windows user's credentials.
            runCatching { Files.setPosixFilePermissions(tmp.toPath(), PosixFilePermissions.fromString("rw-------")) }
            FileOutputStream(tmp).use { it.write(bytes); it.fd.sync() }
            if (overwrite) Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
            // A link fails when the name exists, so an existing key is never replaced.
            else Files.createLink(file.toPath(), tmp.toPath())
        } finally { tmp.delete() }
    }
}
