/*
 * Carries a call's live UI state as one serializable value: toggles, recording and transcript
 * states, network quality, available features and participants.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so the no-argument form describes an idle, unverified call.
 */
@Serializable
data class CallCapabilities(
	val isMuted: Boolean = false,
	val isSpeakerOn: Boolean = false,
	val isVideoEnabled: Boolean = false,
	val isRecording: Boolean = false,
	val isTranscriptOpen: Boolean = false,
	val recordingState: RecordingState = RecordingState.Inactive(),
	val transcriptState: TranscriptState = TranscriptState.Inactive(),
	val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
	val e2eeVerified: Boolean = false,
	val features: CallFeatureSupport = CallFeatureSupport(),
	val participants: List<CallParticipantUi> = emptyList(),
)
