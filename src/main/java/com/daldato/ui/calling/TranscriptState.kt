/*
 * Closed set of transcript display states; only Active holds segments, and Failed keeps a reason
 * string.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

@Serializable
sealed interface TranscriptState {
    /**
     * Placeholder exists only because data classes require a constructor parameter.
     */
    data class Inactive(val placeholder: Boolean = true) : TranscriptState
    data class Loading(val placeholder: Boolean = true) : TranscriptState  // Loading transcript
    data class Active(val segments: List<TranscriptSegmentUi>, val isLive: Boolean) : TranscriptState
    data class Failed(val reason: String) : TranscriptState
    data class Consent(val askedByPeer: Boolean) : TranscriptState  // Asking for transcription consent
}
