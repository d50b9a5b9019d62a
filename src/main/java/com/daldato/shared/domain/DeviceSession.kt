/*
 * Carries one device's serializable session state: user and device identifiers, identity public
 * key, OTP verification and expiry times, plus optional contact, registration, development and
 * consent data.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DeviceSession(
    public val userId: UserId,
    public val deviceId: DeviceId,
    public val identityPublicKey: ByteArray,
    public val otpVerifiedAt: Long,
    public val expiresAt: Long,
    public val manageDevices: Boolean,
    public val contacts: AccountContactVerification = AccountContactVerification(),
    public val verifiedMobileLookup: String? = null,
    public val registeredAt: Long? = null,
    public val development: Boolean = false,
    public val verifiedEmail: String? = null,
    public val emailSource: String? = null,
    public val consent: ServerConsent? = null,
) {
    /**
     * Fixed text keeps the key, identifiers and contact fields out of string templates and any
     * other toString output.
     */
    override fun toString(): String = "DeviceSession(redacted)"
}
