/*
 * Pairs the physicalInstall and activeSlot strings with a list of AccountRuntimeProfile entries,
 * all serializable through kotlinx.serialization.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
internal data class RuntimeProfileIndex(
    val physicalInstall: String,
    val activeSlot: String,
    val profiles: List<AccountRuntimeProfile>,
)
