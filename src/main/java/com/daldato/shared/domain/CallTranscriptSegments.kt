package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Wire envelope for a call's transcript segments. */
@Serializable
data class CallTranscriptSegments(
    val segments: List<CallTranscriptSegment> = emptyList(),
)
