package com.daldato.ui.calling

import kotlinx.serialization.Serializable

// ── UI-facing calling state ───────────────────────────────────────────────────

/** Which call features are available. */
@Serializable
data class CallFeatureSupport(
	val microphoneControl: Boolean = false,
	val speakerRouting: Boolean = false,
	val keypadTones: Boolean = false,
	val hold: Boolean = false,
	val addParticipant: Boolean = false,
	val camera: Boolean = false,
	val switchCamera: Boolean = false,
	val recording: Boolean = false,
	val transcript: Boolean = false,
	val shareToChat: Boolean = false,
)
