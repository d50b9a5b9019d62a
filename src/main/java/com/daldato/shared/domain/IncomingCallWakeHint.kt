/*
 * Serializable incoming-call wake hint carrying only an opaque call identifier.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class IncomingCallWakeHint(
    val opaqueCallId: String,
)
