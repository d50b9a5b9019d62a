/*
 * Checks that the signal store and the local service store stay usable when their first
 * transaction throws: each is built on its own fresh encrypted file storage, a failing transaction
 * runs, and later transactions must then succeed.
 */
package com.daldato.shared.crypto

import com.daldato.shared.services.LocalServiceStore
import com.daldato.stubs.AesGcmFileStorage
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

/** The stores that refuse to start over once initialized, when their very first transaction fails. */
class StoreInitializationTest {
    /**
     * Each call makes a new temporary directory, so every store starts with no saved state.
     */
    private fun storage() = AesGcmFileStorage(Files.createTempDirectory("stores").toFile())

    @Test
    fun `a first transaction that fails leaves the store usable`() {
        val signal = PersistentSignalStore(storage())
        assertFailsWith<IllegalStateException> { signal.transaction { error("refused") } }
        // Two separate transactions must read the same registration id, so the id is kept between
        // transactions after the failure.
        assertEquals(signal.transaction { signal.getLocalRegistrationId() }, signal.transaction { signal.getLocalRegistrationId() })

        val services = LocalServiceStore(storage())
        assertFailsWith<IllegalStateException> { services.transaction { error("refused") } }
        assertEquals(1, services.transaction { it.version })
    }
}
