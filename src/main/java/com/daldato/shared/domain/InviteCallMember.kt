package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A user invited into a call.
 */
@Serializable
data class InviteCallMember(val userId: UserId)
