/*
 * Pairs an OTP channel with an identifier; toString hides the identifier.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel

class VerifiedIdentifier(val channel: OtpChannel, val identifier: String) { override fun toString() = "VerifiedIdentifier(redacted)" }
