/*
 * Wraps identity persistence with device-trust checks. Replacement is allowed only for a primary
 * actor. Logout is allowed only for the local device, and it revokes that device, wipes identities
 * and resets both storages.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.SecureIdentityPersistence
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

class IdentityLifecycleService(
    private val db: SaatvaDatabase,
    private val storage: SecureStorage,
    private val trust: DeviceTrustService,
) {
    private val identities = SecureIdentityPersistence(db, storage)

    fun migrateLegacy(): Result<Unit> = identities.migrateLegacy().map {}

    fun replace(
        actor: DeviceId,
        purpose: String,
        bytes: ByteArray,
        expectedGeneration: Long,
    ): Result<Unit> = runCatching {
        trust.requirePrimary(actor)
        identities.replace(purpose, bytes, expectedGeneration).getOrThrow()
    }

    fun logout(actor: DeviceId, nativeStorage: SecureStorage): Result<Unit> = runCatching {
        require(actor == trust.localDevice)
        // Skips revocation only when the device record already shows REVOKED.
        if (trust.device(actor)?.status != DeviceStatus.REVOKED) trust.revoke(actor, actor)
        // Steps are not rolled back: a later failure leaves the earlier steps applied, and
        // runCatching returns it as a failed Result.
        identities.wipe().getOrThrow()
        storage.clear()
        nativeStorage.put("signal-initialized-v1", byteArrayOf(2))
        nativeStorage.delete("signal-state-v1")
    }
}
