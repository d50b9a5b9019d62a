/*
 * Declares a suspendable step that turns a local file into a chunked attachment reference, with
 * failure carried in the Result.
 */
package com.daldato.shared.services

import java.io.File

interface LocalVideoPreparation {
    suspend fun prepare(file: File): Result<ChunkedAttachmentReference>
}
