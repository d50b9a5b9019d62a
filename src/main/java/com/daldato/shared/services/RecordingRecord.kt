package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/** A consented call recording, kept as an encrypted attachment with its optional transcript. */
@Serializable
data class RecordingRecord(
    val id: String,
    val call: String,
    val accounts: Set<UserId>,
    val participants: Set<DeviceId>,
    val reference: AttachmentReference,
    val consents: List<RecordingConsent> = emptyList(),
    val transcript: Transcript? = null,
)
