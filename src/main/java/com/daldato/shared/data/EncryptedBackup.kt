/*
 * Groups a backup manifest with its payload bytes and MAC bytes.
 */
package com.daldato.shared.data

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedBackup(
    val manifest: BackupManifest,
    val payload: ByteArray,
    val mac: ByteArray,
)
