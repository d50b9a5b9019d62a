package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A span of time, in milliseconds, attributed to a single speaker.
 */
@Serializable
data class SpeakerSegment(
    val startMs: Long,
    val endMs: Long,
    val speakerId: String
)
