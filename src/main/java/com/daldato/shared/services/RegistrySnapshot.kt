/*
 * Serializable record that pairs a device list with a revision number and a primary value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import kotlinx.serialization.Serializable

/**
 * When this is decoded and the purpose field is absent, it falls back to the default label.
 */
@Serializable
internal data class RegistrySnapshot(
    val purpose: String = "saatva-device-registry-v1",
    val primary: String,
    val revision: Long,
    val devices: List<Device>,
)
