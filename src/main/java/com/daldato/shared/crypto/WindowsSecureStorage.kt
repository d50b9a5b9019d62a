/*
 * Encrypts stored values with Windows DPAPI, using each value's key string as extra entropy, and
 * replaces files atomically; construction fails off Windows.
 */
package com.daldato.shared.crypto

import com.sun.jna.platform.win32.Crypt32Util
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class WindowsSecureStorage(directory: File) : ProtectedFileStorage(directory) {
    init { check(System.getProperty("os.name").startsWith("Windows")) { "Windows DPAPI required" } }
    // flag 1 = CRYPTPROTECT_UI_FORBIDDEN
    override fun protect(key: String, value: ByteArray): ByteArray =
        Crypt32Util.cryptProtectData(value, key.toByteArray(Charsets.UTF_8), 1, "DaldaTo", null)
    /**
     * The key must match the one given to protect, because its UTF-8 bytes are the entropy and a
     * different key makes decryption fail.
     */
    override fun unprotect(key: String, value: ByteArray): ByteArray =
        Crypt32Util.cryptUnprotectData(value, key.toByteArray(Charsets.UTF_8), 1, null)
    override fun commit(file: File, ciphertext: ByteArray) {
        // The temp file sits in the target's directory so the atomic move stays on one file
        // system; delete afterwards only clears a leftover after a failure.
        val tmp=File.createTempFile("protected-", ".tmp", file.parentFile)
        try { FileOutputStream(tmp).use { it.write(ciphertext); it.fd.sync() }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
        } finally { tmp.delete() }
    }
}
