/*
 * Serializable conversation member: its devices, role, join time and nullable inviting device.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Participant(
    val userId: UserId,
    val deviceIds: List<DeviceId>,
    val role: ParticipantRole,
    val joinedAt: Instant,
    val invitedBy: DeviceId?,
)
