/*
 * Sets the local device as the first primary on an empty registry, stores it as ACTIVE, and
 * returns the revision from before the increment.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus

import java.security.MessageDigest

internal class RegisterPrimaryAction(
  private val device: Device,
  private val service: DeviceTrustService
) : (LocalServiceState) -> Long {
  override fun invoke(s: LocalServiceState): Long {
    // Works only once: an existing primary or any stored device fails with IllegalStateException.
    check(s.primary == null && s.devices.isEmpty()) { "Primary already established" }
    require(s.account == null || s.account == device.userId.value)
    require(device.deviceId == service.localDevice && device.permissions.manageDevices)
    require(MessageDigest.isEqual(DeviceTrustService.publicIdentity(device), service.crypto.identityPublicKey()))
    s.primary = service.localDevice.value
    s.devices[service.localDevice.value] = device.copy(status = DeviceStatus.ACTIVE)
    // Returns the old value; on a fresh state this returns 0 and leaves registryRevision at 1.
    return s.registryRevision.also { s.registryRevision++ }
  }
}
