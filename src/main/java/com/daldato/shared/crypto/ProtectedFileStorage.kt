/*
 * Stores byte values as protected files in one directory, one file per validated key, while
 * subclasses decide how values are protected, unprotected and committed to disk. Each get, put,
 * delete and clear runs inside exclusive, which first takes an in-process lock shared by every
 * instance on the same directory, then an OS file lock on ".lock" so other processes are
 * serialized too. Failures surface as IllegalStateException with generic messages.
 */
package com.daldato.shared.crypto

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class ProtectedFileStorage(private val directory: File) : TransactionalSecureStorage {
    init { if (!directory.isDirectory && !directory.mkdirs()) throw IllegalStateException("Secure storage unavailable") }

    /**
     * Keyed by canonical path so instances reaching one directory through different paths still
     * share a lock.
     */
    private val processLock = locks.getOrPut(directory.canonicalPath) { ReentrantLock() }

    protected abstract fun protect(key: String, value: ByteArray): ByteArray
    protected abstract fun unprotect(key: String, value: ByteArray): ByteArray
    protected abstract fun commit(file: File, ciphertext: ByteArray)
    protected open fun read(file: File): ByteArray = FileInputStream(file).use { readBounded(it) }

    override fun <T> exclusive(block: () -> T): T {
        processLock.withLock {
            // Re-entrant call: the file lock is already held by an outer frame.
            if (processLock.holdCount > 1) return block()
            // The channel lock and file are released before processLock unlocks, so no other
            // thread sees a half-released state.
            RandomAccessFile(File(directory, ".lock"), "rw").use { file ->
                file.channel.lock().use { return block() }
            }
        }
    }

    internal fun file(key: String): File {
        // Keys can't contain '.' or '/', so they stay inside the directory and never clash with
        // ".lock", ".bak" or ".new" names.
        require(key.matches(Regex("[a-zA-Z0-9_-]{1,80}"))) { "Invalid storage identifier" }; return File(directory, key)
    }

    final override fun get(key: String): ByteArray? = exclusive {
        val file = file(key)
        if (!file.exists() && !File(file.path + ".bak").exists()) return@exclusive null
        try {
            val ciphertext = read(file)
            // An empty file or one over MAX_BLOB fails here and is reported as corrupt.
            check(ciphertext.size in 1..MAX_BLOB)
            unprotect(key, ciphertext)
        } catch (e: Exception) {
            throw IllegalStateException("Secure storage unavailable or corrupt")
        }
    }

    final override fun put(key: String, value: ByteArray) = exclusive {
        // Plaintext cap is 8,388,608 − 1,024 = 8,387,584 bytes, 1,024 below MAX_BLOB.
        if (value.size > MAX_BLOB - 1024) throw IllegalArgumentException("Secure storage limit")
        val file = file(key)
        try { commit(file, protect(key, value)) } catch (e: Exception) {
            throw IllegalStateException("Secure storage write failed")
        }
    }

    final override fun delete(key: String) = exclusive {
        val file = file(key)
        listOf(file, File(file.path + ".bak"), File(file.path + ".new")).forEach {
            if (it.exists() && !it.delete()) throw IllegalStateException("Secure storage deletion failed")
        }
    }

    /**
     * The decrypted copy is zeroed at once; a corrupt entry throws rather than returning false.
     */
    final override fun contains(key: String) = get(key)?.let { it.fill(0); true } ?: false
    final override fun clear(): Unit = exclusive {
        directory.listFiles()?.filter { it.isFile && it.name != ".lock" }?.forEach { check(it.delete()) }
    }

    companion object {
        private val locks = ConcurrentHashMap<String, ReentrantLock>()
        const val MAX_BLOB = 8 * 1024 * 1024
        internal fun readBounded(input: InputStream): ByteArray {
            val out = ByteArrayOutputStream(); val buffer = ByteArray(8 * 1024)
            while (true) {
                val n = input.read(buffer); if (n < 0) return out.toByteArray()
                // Checked before writing, so a stream of 8 MiB plus one byte fails without
                // buffering past the cap.
                if (out.size() + n > MAX_BLOB) error("Secure storage limit")
                out.write(buffer, 0, n)
            }
        }
    }
}
