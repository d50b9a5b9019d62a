/*
 * Contract for identity setup or recovery from a recovery phrase, device linking by QR code,
 * revocation, permission changes, and device and user lookup.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.UserProfile

interface IdentityManager {
    fun createIdentity(recoveryPhrase: String): IdentityResult
    fun recoverIdentity(recoveryPhrase: String): IdentityResult
    fun linkDevice(qrCode: String): LinkResult
    fun revokeDevice(deviceId: DeviceId): RevocationResult
    fun updateDevicePermissions(deviceId: DeviceId, permissions: DevicePermissions)
    fun getLinkedDevices(): List<Device>
    fun getCurrentDevice(): Device
    /**
     * Nullable result, unlike getCurrentDevice, so callers must handle null.
     */
    fun getCurrentUser(): UserProfile?
}
