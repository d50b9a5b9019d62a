/*
 * Serializable span of call transcript text between a start and end offset, marked final unless
 * set otherwise.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CallTranscriptSegment(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val language: String = "",
    val `final`: Boolean = true,
)
