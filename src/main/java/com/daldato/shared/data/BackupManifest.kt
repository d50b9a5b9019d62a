/*
 * Serializable backup manifest carrying metadata, a salt, a file index, an encrypted key and a
 * signature, with createdAt written as ISO-8601 text.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Generated equals and hashCode compare the ByteArray fields by reference, not content.
 */
@Serializable
public data class BackupManifest(
    val version: Int,
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant,
    val deviceId: DeviceId,
    val appVersion: String,
    val schemaVersion: Int,
    val salt: ByteArray,
    val fileIndex: List<BackupFileEntry>,
    val encryptedKey: ByteArray,
    val signature: ByteArray,
)
