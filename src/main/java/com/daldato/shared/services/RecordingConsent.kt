/*
 * Serializable record of one device's yes-or-no consent to recording a call.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * The signature defaults to an empty byte array.
 */
@Serializable data class RecordingConsent(val purpose: String = "saatva-recording-consent-v1", val callId: String, val participants: Set<DeviceId>, val device: DeviceId, val accepted: Boolean, val expiresAt: Long, val signature: ByteArray = byteArrayOf())
