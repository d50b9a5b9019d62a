/*
 * Serializable call kinds, pairing audio or video with a plain or group variant.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class CallType {
    VOIP_AUDIO,
    VOIP_VIDEO,
    GROUP_VOIP_AUDIO,
    GROUP_VOIP_VIDEO,
}
