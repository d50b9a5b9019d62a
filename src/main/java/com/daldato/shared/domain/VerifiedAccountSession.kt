/*
 * Bundles the user, device, identity key, verification and expiry times, and optional contact,
 * registration, device-management and consent details of a verified account session into one
 * immutable value.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class VerifiedAccountSession(
    val userId: UserId,
    val deviceId: DeviceId,
    val identityPublicKey: ByteArray,
    val otpVerifiedAt: Instant,
    val expiresAt: Instant,
    val contacts: AccountContactVerification = AccountContactVerification(),
    val verifiedMobileLookup: String? = null,
    val registeredAt: Instant? = null,
    val manageDevices: Boolean = false,
    val verifiedEmail: String? = null,
    val emailSource: String? = null,
    val consent: ServerConsent? = null,
) {
    /**
     * Returns a constant string, so logging a session never prints the identity key, mobile lookup
     * or email.
     */
    override fun toString(): String = "VerifiedAccountSession(redacted)"
}
