package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Immutable record of one assistant command: which operation ran, the grant (if any),
 * and how far it progressed.
 *
 * [grant] is the optional grant id; it is still a required field on the wire and may be null.
 */
@Serializable
data class AssistantCommand(
    val id: String,
    val operation: AssistantOperation,
    val grant: String?,
    val stage: AssistantStage,
)
