/*
 * Guard that throws IllegalStateException unless the actor is the recorded primary and the given
 * device has manageDevices; it changes no state.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId

internal class RequirePrimaryAction(
  private val actor: DeviceId,
  private val device: Device
) : (LocalServiceState) -> Unit {
  override fun invoke(state: LocalServiceState) {
    check(state.primary == actor.value && device.permissions.manageDevices) { "Primary authorization required" }
  }
}
