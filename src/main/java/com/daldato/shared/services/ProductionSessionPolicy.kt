/*
 * Rejects, via IllegalArgumentException, any session that is development, unverified, or bound to
 * another device.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession

object ProductionSessionPolicy {
    fun require(session: DeviceSession, device: DeviceId) {
        require(!session.development) { "Development session rejected" }
        // Both account verification and a positive OTP timestamp are required.
        require(session.contacts.accountVerified && session.otpVerifiedAt > 0L) { "Unverified session rejected" }
        require(session.deviceId == device)
    }
}
