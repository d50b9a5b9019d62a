/*
 * Holds one serializable view of a group: its owner, each member device's role, identity bytes and
 * account, a revision and epoch, and the signing device with its signature.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization treats properties with defaults as optional when decoding, so only id
 * through signer must be present, and signature starts empty.
 */
@Serializable
data class GroupSnapshot(
    val id: String,
    val title: String,
    val owner: DeviceId,
    val members: Map<DeviceId, ParticipantRole>,
    val identities: Map<DeviceId, ByteArray>,
    val revision: Long,
    val epoch: String,
    val signer: DeviceId,
    val signature: ByteArray = byteArrayOf(),
    val announcementOnly: Boolean = false,
    val accounts: Map<DeviceId, UserId> = emptyMap(),
    val events: List<GroupSystemEvent> = emptyList(),
    val avatarMessage: String? = null,
    val closed: Boolean = false
)
