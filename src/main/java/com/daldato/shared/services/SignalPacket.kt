package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/** One call-signalling step between the two parties of a call, sent over the SIGNAL channel. */
@Serializable
data class SignalPacket(
    val purpose: String = "saatva-call-signalling-v1",
    val id: String,
    val callId: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val caller: DeviceId,
    val callee: DeviceId,
    val action: SignalAction,
    val sequence: Long,
    val createdAt: Long,
    val expiresAt: Long,
    val room: String? = null,
    val video: Boolean = false,
)
