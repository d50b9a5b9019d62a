package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * A device registered for a user, together with its key and flags.
 */
@Serializable
data class AuthorityDevice(
    val user: UserId,
    val device: DeviceId,
    val key: ByteArray,
    val manage: Boolean,
    val revoked: Boolean = false,
    val registeredAt: Long? = null,
    val development: Boolean = false,
    val label: String = ""
)
