package com.daldato.ui.calls

import com.daldato.shared.domain.UserId

/** What the call screen renders. */
data class AppCallSnapshot(
    val room: String,
    val peer: UserId,
    val video: Boolean,
    val outgoing: Boolean,
    val stage: AppCallStage,
    val startedAt: Long,
    val connectedAt: Long?,
    val outcome: AppCallOutcome?,
    val muted: Boolean,
    val cameraOn: Boolean,
    /** The two-party live-transcript exchange. */
    val transcript: AppTranscript = AppTranscript.OFF,
    /** Committed transcript turns. */
    val lines: List<AppTranscriptLine> = emptyList(),
    /** The instant the call ended. Null while the call lives. */
    val endedAt: Long? = null,
)
