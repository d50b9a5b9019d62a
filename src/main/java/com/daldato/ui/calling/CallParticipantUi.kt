/*
 * Serializable snapshot of one call participant; a null audio or video flag leaves that state
 * unset.
 */
package com.daldato.ui.calling

import kotlinx.serialization.Serializable

@Serializable
data class CallParticipantUi(
    val id: String,
    val name: String,
    val isLocal: Boolean,
    val connected: Boolean = false,
    val audioMuted: Boolean? = null,
    val videoOn: Boolean? = null,
)
