/*
 * Holds a serializable challenge record that pairs a public bootstrap challenge with its device,
 * key bytes and provider.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * Only attempts and inProgress can change after creation; they start at zero and false, and user
 * is null unless given.
 */
@Serializable
data class AuthorityChallenge(
    val `public`: BootstrapChallenge,
    val lookup: String,
    val installation: DeviceId,
    val key: ByteArray,
    val provider: String,
    var attempts: Int = 0,
    var inProgress: Boolean = false,
    val user: UserId? = null,
)
