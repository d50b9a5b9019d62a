/*
 * Models voice capture as a closed set of states, so a when over them must handle each one;
 * duration values are milliseconds, and failure carries a reason.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure

sealed interface VoiceCaptureState {
    data object Idle : VoiceCaptureState
    data class Recording(val durationMillis: Long, val peak: Float? = null) : VoiceCaptureState
    data object Stopping : VoiceCaptureState
    data class Ready(val durationMillis: Long) : VoiceCaptureState
    data class Failed(val reason: CommunicationsFailure) : VoiceCaptureState
}
