@file:JvmName("NativeVoiceCaptureKt")

package com.daldato.shared.services

// Accepts only an Ogg stream of bounded size with an "OpusHead" header within the first bytes.
fun requireOpus(bytes: ByteArray) {
    // Rejects empty, tiny or over four-mebibyte input before any indexing; the 32-byte floor also
    // keeps the header scan in range.
    require(bytes.size in 32..4_194_304)
    require(bytes.copyOfRange(0, 4).decodeToString() == "OggS")
    val marker = "OpusHead".encodeToByteArray()
    // Scans start offsets 0 through 256 inclusive, capped so the marker always fits inside the
    // array.
    require((0..minOf(256, bytes.size - marker.size)).any { index -> marker.indices.all { offset -> bytes[index + offset] == marker[offset] } })
}
