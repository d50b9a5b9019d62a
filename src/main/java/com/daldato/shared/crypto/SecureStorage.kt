package com.daldato.shared.crypto

/**
 * Secure key-value storage for byte values.
 */
interface SecureStorage {
    /**
     * Returns null when nothing is stored under the key.
     */
    fun get(key: String): ByteArray?
    fun put(key: String, value: ByteArray)
    fun delete(key: String)
    fun contains(key: String): Boolean
    fun clear()
}
