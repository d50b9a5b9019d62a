/*
 * Serializable record of one OTP sent over a channel, with its expiry, resend time, MAC, and
 * attempt and acceptance state.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel
import kotlinx.serialization.Serializable

/**
 * Only attempts and accepted are mutable, defaulting to zero and false.
 */
@Serializable
data class BackendOtpRecord(
    val channel: OtpChannel,
    val destination: String,
    val expiresAt: Long,
    val resendAfter: Long,
    val mac: ByteArray,
    var attempts: Int = 0,
    var accepted: Boolean = false,
)
