/*
 * Serializable outcome of a device link: a success flag plus nullable device, sync state and error
 * text.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.SyncState
import kotlinx.serialization.Serializable

@Serializable
public data class LinkResult(
    val success: Boolean,
    val device: Device?,
    val syncState: SyncState?,
    val error: String?,
)
