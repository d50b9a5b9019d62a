/*
 * Shared JSON codec for service payloads: encode writes a value as UTF-8 JSON bytes, and decode
 * reads it back, turning any failure into one IllegalArgumentException.
 */
package com.daldato.shared.services

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Structured map keys let maps keyed by objects encode as JSON arrays.
 */
@OptIn(ExperimentalSerializationApi::class)
val serviceJson = Json { allowStructuredMapKeys = true }

inline fun <reified T> encode(value: T): ByteArray =
    serviceJson.encodeToString(serializer<T>(), value)
        .encodeToByteArray()

inline fun <reified T> decode(bytes: ByteArray): T = try {
    serviceJson.decodeFromString(
        serializer<T>(),
        bytes.decodeToString()
    )
} catch (e: Exception) {
    throw IllegalArgumentException("Invalid service payload")
}
