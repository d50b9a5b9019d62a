/*
 * Serializable three-way mode: off, on-device or enhanced, stored by constant name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class CognitiveMode {
    OFF,

    ON_DEVICE,

    ENHANCED,
}
