/*
 * Reads a regular, non-empty file of at most 16777216 bytes fully into memory.
 */
package com.daldato.shared.services

import java.io.File

fun boundedImageInput(file: File): ByteArray {
    require(file.isFile && file.length() in 1..16777216L)
    val output = SensitiveImageOutput(16777216)
    val buffer = ByteArray(8 * 1024)
    try {
        file.inputStream().use { input -> while (true) { val count = input.read(buffer); if (count < 0) break; output.write(buffer, 0, count) } }
        // The finally block zeroes the copy buffer and closes the output, even when reading
        // throws.
        return output.toByteArray()
    } finally { buffer.fill(0); output.close() }
}
