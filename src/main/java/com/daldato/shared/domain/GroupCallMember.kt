package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** A single device of a user taking part in a group call. */
@Serializable
data class GroupCallMember(
    val userId: UserId,
    val deviceId: DeviceId,
)
