/*
 * Serializable wrapper for a backup identifier; generate() fills it with a random UUID string.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class BackupId(val value: String) {
    companion object {
        fun generate(): BackupId = BackupId(UUID.randomUUID().toString())
    }
}
