/*
 * Issues an OTP challenge to a destination on a channel, then verifies a code against a provider
 * challenge string.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode

interface OtpDeliveryProvider {
    suspend fun issue(channel: OtpChannel, destination: String): ProviderOtpChallenge
    suspend fun verify(providerChallenge: String, code: OtpCode): VerifiedIdentifier
}
