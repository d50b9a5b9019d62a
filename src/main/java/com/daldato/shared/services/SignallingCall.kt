/*
 * Holds one call's signalling record as an immutable serializable value: both devices, the current
 * SignallingState, creation time, two sequence counters, an optional room and a video flag.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * remoteSequence defaults to -1, one below localSequence's default of 0.
 */
@Serializable
data class SignallingCall(
    val id: String,
    val caller: DeviceId,
    val callee: DeviceId,
    val state: SignallingState,
    val createdAt: Long,
    val localSequence: Long = 0,
    val remoteSequence: Long = -1,
    val room: String? = null,
    val video: Boolean = false,
) {
    /** Signalling never claims that media is keyed. */
    val mediaEncryptionAssessed: Boolean
        get() = false
}
