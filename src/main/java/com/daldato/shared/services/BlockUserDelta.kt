/*
 * Serializable change that sets whether the target user is blocked.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class BlockUserDelta(
    val target: UserId,
    val blocked: Boolean,
)
