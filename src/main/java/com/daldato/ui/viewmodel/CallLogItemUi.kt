/*
 * Holds the display data for one call-log row as an immutable value; mode falls back to an audio
 * or video mode from isVideo.
 */
package com.daldato.ui.viewmodel

import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.UserId
import com.daldato.ui.calls.CallMode
import kotlinx.datetime.Instant

/**
 * copy(isVideo = …) keeps the old mode unless mode is also passed.
 */
data class CallLogItemUi(
    val callId: CallId,
    val title: String,
    val isVideo: Boolean,
    val isGroup: Boolean,
    val direction: CallDirection,
    val missed: Boolean,
    val startedAt: Instant,
    val durationMs: Long?,
    val hasRecording: Boolean,
    val hasTranscript: Boolean,
    val hasSummary: Boolean,
    /** Call mode for this row; defaults from [isVideo]. */
    val mode: CallMode = if (isVideo) CallMode.SAATVA_VIDEO else CallMode.SAATVA_AUDIO,
    /** Users in the call. */
    val participantUserIds: List<UserId> = emptyList(),
)
