/*
 * Carries one OTP to send, holding the code as a CharArray, and its toString hides every field.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel

class OtpDeliveryRequest(
    val channel: OtpChannel,
    val sender: String,
    val destination: String,
    val code: CharArray,
) {
    override fun toString(): String = "OtpDeliveryRequest(redacted)"
}
