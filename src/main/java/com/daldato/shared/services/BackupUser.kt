/*
 * Serializable user record held in backup data: id, hash, name.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
internal data class BackupUser(
    val id: String,
    val hash: String,
    val name: String,
)
