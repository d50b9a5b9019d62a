/*
 * Describes a serializable packet sent from one device to another within a call, carrying a typed
 * string payload and an expiry time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Private, so only this file can use it; mid and index default to null.
 */
@Serializable
private data class MediaPacket(
    val purpose: String = "saatva-webrtc-v1",
    val id: String,
    val call: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val type: String,
    val payload: String,
    val mid: String? = null,
    val index: Int? = null,
    val expiresAt: Long
)
