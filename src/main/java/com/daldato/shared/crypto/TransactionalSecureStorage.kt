package com.daldato.shared.crypto

/** Secure storage that can run a block with exclusive access. */
interface TransactionalSecureStorage : SecureStorage {
    /**
     * Runs block with exclusive access to the storage and returns its result.
     */
    fun <T> exclusive(block: () -> T): T
}
