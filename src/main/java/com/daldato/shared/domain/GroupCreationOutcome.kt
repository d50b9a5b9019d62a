package com.daldato.shared.domain

/** What group creation produced for the app layer to persist or surface. */
data class GroupCreationOutcome(
    val id: ConversationId,
    /** True when the creation photo could not be applied. */
    val photoFailed: Boolean = false,
)
