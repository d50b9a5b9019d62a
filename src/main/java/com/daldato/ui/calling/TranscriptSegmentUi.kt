/*
 * One transcript segment for display: a time span in milliseconds, optional speaker, text,
 * confidence and language.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

@Serializable
data class TranscriptSegmentUi(
    val id: String,
    val startMs: Long,
    val endMs: Long,
    val speakerId: String?,
    val speakerName: String?,
    val text: String,
    val confidence: Float,
    val language: String,
)
