package com.daldato.shared.crypto

/**
 * Secure key storage
 */
interface KeyStore {
    /**
     * Store a key with the given identifier
     */
    fun store(keyId: String, keyMaterial: ByteArray)
    
    /**
     * Retrieve a key by its identifier
     */
    fun retrieve(keyId: String): ByteArray?
    
    /**
     * Delete a key from storage
     */
    fun delete(keyId: String)
    
    /**
     * Check if a key exists
     */
    fun exists(keyId: String): Boolean
    
    /**
     * Rotate all keys with a new master key
     */
    fun rotateAll(newMasterKey: ByteArray)
}
