/*
 * Serializes the primary, the current revision and the actor's user's devices, sorted by id, to
 * JSON bytes; fails when no primary is set.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

import kotlinx.serialization.encodeToString

internal fun LocalServiceState.exportRegistryBytes(actor: DeviceId): ByteArray =
    RegistrySnapshot(
        primary = checkNotNull(primary),
        revision = registryRevision,
        devices = devices.values.filter { it.userId == devices.getValue(actor.value).userId }.sortedBy { it.deviceId.value },
    ).let { serviceJson.encodeToString(it).encodeToByteArray() }
