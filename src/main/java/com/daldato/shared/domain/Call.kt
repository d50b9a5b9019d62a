/*
 * Holds one serializable call record: type, initiator, participants, timestamps, end reason,
 * optional recording, transcript and summary references, and metadata.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * connectedAt, endedAt and the three references may be null, but endReason is always required.
 */
@Serializable
data class Call(
    val callId: CallId,
    val type: CallType,
    val initiatorDeviceId: DeviceId,
    val participants: List<CallParticipant>,
    val startedAt: Instant,
    val connectedAt: Instant?,
    val endedAt: Instant?,
    val endReason: CallEndReason,
    val recordingRef: RecordingRef?,
    val transcriptRef: TranscriptRef?,
    val summaryRef: SummaryRef?,
    val metadata: CallMetadata
)
