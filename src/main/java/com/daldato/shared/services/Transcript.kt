package com.daldato.shared.services

import kotlinx.serialization.Serializable

/// A transcript made of segments.
@Serializable
data class Transcript(val segments: List<TranscriptSegment>)
