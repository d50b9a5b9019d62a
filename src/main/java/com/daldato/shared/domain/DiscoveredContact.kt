/*
 * Plain value linking a UserId with a ConversationId, compared by both fields.
 */
package com.daldato.shared.domain

data class DiscoveredContact(
    val user: UserId,
    val conversation: ConversationId,
)
