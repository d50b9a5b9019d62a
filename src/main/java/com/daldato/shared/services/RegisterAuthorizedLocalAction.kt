/*
 * Registers or refreshes this service's own device after an account login. It ties the session,
 * the device record and the local crypto identity together and bumps the registry revision.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.VerifiedAccountSession

import java.security.MessageDigest

internal class RegisterAuthorizedLocalAction(
  private val session: VerifiedAccountSession,
  private val service: DeviceTrustService,
  private val device: Device
) : (LocalServiceState) -> Unit {
  override fun invoke(s: LocalServiceState) {
    // The session must be verified and belong to this device and user, and the local account must
    // match that user.
    require(session.contacts.accountVerified && session.deviceId == service.localDevice && device.deviceId == service.localDevice)
    require(session.userId == device.userId && s.account == device.userId.value)
    // Constant-time comparisons require the session key, the local crypto key and the device's
    // published identity to be equal.
    require(MessageDigest.isEqual(session.identityPublicKey, service.crypto.identityPublicKey()) && MessageDigest.isEqual(DeviceTrustService.publicIdentity(device), session.identityPublicKey))
    check(s.devices[service.localDevice.value]?.status != DeviceStatus.REVOKED)
    // With manageDevices, the device claims primary only if no other device holds it; without it,
    // it gives up its own primary claim.
    if (device.permissions.manageDevices) {
      check(s.primary == null || s.primary == service.localDevice.value)
      s.primary = service.localDevice.value
    } else if (s.primary == service.localDevice.value) {
      s.primary = null
    }
    s.devices[service.localDevice.value] = device
    // addExact throws ArithmeticException instead of wrapping at Long.MAX_VALUE.
    s.registryRevision = java.lang.Math.addExact(s.registryRevision, 1L)
  }
}
