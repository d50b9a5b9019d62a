/*
 * Replaces the local registry with a snapshot that is strictly newer than the last import and
 * comes from the same primary. It refuses any snapshot that would un-revoke a locally revoked
 * device.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus

internal class ImportRegistryAction(
  private val snapshot: RegistrySnapshot,
  private val primary: Device
) : (LocalServiceState) -> Unit {
  override fun invoke(s: LocalServiceState) {
    check(snapshot.revision > s.importedRevision)
    check(s.primary == null || s.primary == snapshot.primary)
    // A locally revoked device must stay revoked or be absent in the snapshot.
    val revoked = s.devices.values.filter { it.status == DeviceStatus.REVOKED }
    revoked.forEach { old ->
      val incoming = snapshot.devices.singleOrNull { it.deviceId == old.deviceId }?.status
      check(incoming == null || incoming == DeviceStatus.REVOKED)
    }
    // Every check runs before this line, so a rejected snapshot leaves the state unchanged.
    s.primary = snapshot.primary
    s.importedRevision = snapshot.revision
    // All of the primary user's entries are dropped first, so devices the snapshot omits disappear
    // rather than being marked revoked.
    s.devices.entries.removeAll(ImportRegistryPrimaryFilter(primary))
    snapshot.devices.forEach { s.devices[it.deviceId.value] = it }
  }
}
