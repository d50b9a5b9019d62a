package com.daldato.shared.domain

import com.daldato.shared.services.TranscriptSegment
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * A transcript for a source, with its segments, full text and optional diarization.
 */
@Serializable
data class TranscriptRef(
    val transcriptId: String,
    val sourceId: String,
    val sourceType: String,
    val language: LanguageCode,
    val segments: List<TranscriptSegment>,
    val fullText: String,
    val diarization: DiarizationResult?,
    @Serializable(with = InstantIso8601Serializer::class)
    val createdAt: Instant,
    val engine: String,
    val editable: Boolean
)
