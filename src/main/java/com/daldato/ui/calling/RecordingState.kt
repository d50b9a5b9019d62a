/*
 * Closed set of call-recording states, from idle through peer consent to active, stopping or
 * failed, so a when over them can be exhaustive.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

@Serializable
sealed interface RecordingState {
    data class Inactive(val placeholder: Boolean = true) : RecordingState  // Not recording
    data class RequestingConsent(val placeholder: Boolean = true) : RecordingState  // Asking peer
    data class ConsentPending(val placeholder: Boolean = true) : RecordingState  // Waiting for peer answer
    data class Active(val startedAt: kotlinx.datetime.Instant) : RecordingState  // Recording with timestamp
    /**
     * Data classes need a constructor parameter, hence the unused placeholder.
     */
    data class Stopping(val placeholder: Boolean = true) : RecordingState
    data class Failed(val reason: String) : RecordingState
}
