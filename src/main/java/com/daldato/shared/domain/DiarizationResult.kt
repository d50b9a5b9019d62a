/*
 * Serializable value holding speaker strings alongside a list of SpeakerSegment entries.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class DiarizationResult(
    val speakers: List<String>,
    val segments: List<SpeakerSegment>,
)
