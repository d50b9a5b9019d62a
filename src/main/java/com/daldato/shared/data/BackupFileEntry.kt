package com.daldato.shared.data

import kotlinx.serialization.Serializable

/**
 * Manifest entry describing one file inside a backup.
 *
 * [path] is the file's path within the backup. [sha256] holds the
 * SHA-256 digest as raw bytes.
 */
@Serializable
data class BackupFileEntry(
    val path: String,
    val size: Long,
    val sha256: ByteArray,
)
