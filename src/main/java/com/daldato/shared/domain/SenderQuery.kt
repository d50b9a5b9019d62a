/*
 * Holds one device identifier as a serializable query value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Encoded with a single device field.
 */
@Serializable
data class SenderQuery(
    val device: DeviceId,
)
