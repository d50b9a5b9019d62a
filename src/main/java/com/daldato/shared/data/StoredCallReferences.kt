/*
 * Holds optional references to a call's recording, transcript and summary, each null when absent,
 * serializable as one value.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.RecordingRef
import com.daldato.shared.domain.SummaryRef
import com.daldato.shared.domain.TranscriptRef
import kotlinx.serialization.Serializable

@Serializable
data class StoredCallReferences(
    val recording: RecordingRef?,
    val transcript: TranscriptRef?,
    val summary: SummaryRef?,
)
