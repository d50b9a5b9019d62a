/*
 * Tests two file stores on fresh temporary directories. The first test copies a stored value byte
 * for byte under another name and expects the copy to be refused. The second expects an attachment
 * id that has no file to read as null.
 */
package com.daldato.shared.crypto

import com.daldato.shared.services.FileEncryptedAttachmentStore
import com.daldato.stubs.AesGcmFileStorage
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class ProtectedFileStorageTest {
    @Test
    fun `a value is refused when read under another key`() {
        val directory = Files.createTempDirectory("protected").toFile()
        val storage = AesGcmFileStorage(directory)
        storage.put("first", "secret".toByteArray())
        // The copy holds exactly the same bytes as "first", so the refusal at the second read
        // shows that reading depends on the name and not only on the file contents.
        File(directory, "first").copyTo(File(directory, "second"))

        assertContentEquals("secret".toByteArray(), storage.get("first"))
        assertFailsWith<IllegalStateException> { storage.get("second") }
    }

    @Test
    fun `an attachment id with no stored file reads as null`(): Unit = runBlocking {
        val store = FileEncryptedAttachmentStore(Files.createTempDirectory("attachments").toFile())
        // Both the id and the directory are new, so no file can exist for the id.
        assertNull(store.get(UUID.randomUUID().toString()))
    }
}
