/*
 * Defines one serializable message passed from a sender device to a recipient device, tagged with
 * a LinkStep. The challenge, proof and registry payloads are each optional and default to null.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Every frame carries a fixed purpose label unless a caller overrides it.
 */
@Serializable
internal data class LinkFrame(
    val purpose: String = "saatva-link-frame-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val step: LinkStep,
    val challenge: SignedLinkChallenge? = null,
    val proof: ByteArray? = null,
    val registry: SignedDeviceRegistry? = null
) {
    // Field values are never printed.
    override fun toString(): String = "LinkFrame(redacted)"
}
