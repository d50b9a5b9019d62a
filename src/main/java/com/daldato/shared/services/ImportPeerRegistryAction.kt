/*
 * Imports a peer primary's registry snapshot into local state under that primary's id. It rejects
 * revisions lower than the stored one. It stores the revision with a SHA-256 digest of the signed
 * bytes, so that a later import of the same revision can be checked for identical content. Devices
 * are merged with status rules that keep revocations and earned ACTIVE status.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

import java.security.MessageDigest

internal class ImportPeerRegistryAction(
  private val snapshot: RegistrySnapshot,
  private val primaryId: DeviceId,
  private val signed: SignedDeviceRegistry,
  private val primary: Device
) : (LocalServiceState) -> Unit {
  override fun invoke(s: LocalServiceState) {
    // A first import compares against -1, so revision 0 or above passes; for example, stored 5
    // accepts 5 or 7 but rejects 4.
    require(snapshot.revision >= (s.peerRegistryRevisions[primaryId.value] ?: -1L))
    val digest = MessageDigest.getInstance("SHA-256").digest(signed.bytes)
    // Re-importing the same revision must carry the same signed content.
    if (snapshot.revision == s.peerRegistryRevisions[primaryId.value]) {
      require(s.peerRegistryDigests[primaryId.value]?.contentEquals(digest) == true)
    }
    // Devices of the primary's user that the snapshot no longer lists are revoked.
    s.devices.values.filter { it.userId == primary.userId && it.deviceId !in snapshot.devices.map { d -> d.deviceId } }.forEach { old ->
      s.devices[old.deviceId.value] = old.copy(status = DeviceStatus.REVOKED)
    }
    snapshot.devices.forEach { next ->
      val old = s.devices[next.deviceId.value]
      // An existing device may not change its identity key, and a device revoked locally may not
      // come back unrevoked.
      require(old == null || old.identityKeyPublic == next.identityKeyPublic)
      require(old?.status != DeviceStatus.REVOKED || next.status == DeviceStatus.REVOKED)
      // Revoked always wins, a device already ACTIVE keeps ACTIVE, and every other case, including
      // new devices, becomes VERIFIED.
      val status = when {
        next.status == DeviceStatus.REVOKED -> DeviceStatus.REVOKED
        old?.status == DeviceStatus.ACTIVE -> DeviceStatus.ACTIVE
        else -> DeviceStatus.VERIFIED
      }
      s.devices[next.deviceId.value] = next.copy(status = status)
    }
    // Revision and digest are written last, so the next call compares against this import.
    s.peerRegistryRevisions[primaryId.value] = snapshot.revision
    s.peerRegistryDigests[primaryId.value] = digest
  }
}
