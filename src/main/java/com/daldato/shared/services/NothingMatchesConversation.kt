/*
 * Conversation predicate that rejects every conversation, returning false for any id.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId

internal object NothingMatchesConversation : (ConversationId) -> Boolean {
    override fun invoke(conversation: ConversationId): Boolean = false
}
