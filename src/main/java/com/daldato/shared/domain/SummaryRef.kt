package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Reference to a derived summary.
 */
@Serializable
data class SummaryRef(
    val summaryId: String,
    val sourceIds: List<String>,
    val content: String,
    val confidence: Float,
    val modelVersion: String,
    val mode: CognitiveMode,
    @Serializable(with = InstantIso8601Serializer::class) val createdAt: Instant,
    val origin: ContentOriginType,
)
