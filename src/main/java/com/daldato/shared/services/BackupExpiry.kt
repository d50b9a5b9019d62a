/*
 * Serializable record pairing a message and peer with a Long time and optional expiry time.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class BackupExpiry(
    val message: String,
    val peer: String,
    val at: Long,
    val expiredAt: Long?
)
