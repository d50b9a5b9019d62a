package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * A transcript line spoken by [speaker] between [startMillis] and [endMillis].
 */
@Serializable
data class TranscriptSegment(
    val speaker: DeviceId,
    val startMillis: Long,
    val endMillis: Long,
    val language: String,
    val text: String,
)
