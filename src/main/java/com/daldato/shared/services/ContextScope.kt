/*
 * Serializable, immutable selection of conversations, messages and transcripts for a context.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

/**
 * Only the two id sets are required; the limit defaults to 2048.
 */
@Serializable
data class ContextScope(
    val conversations: Set<ConversationId>,
    val messages: Set<MessageId>,
    val maxCharacters: Int = 2048,
    val transcripts: Set<String> = emptySet(),
)
