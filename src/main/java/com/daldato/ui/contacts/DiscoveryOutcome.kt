package com.daldato.ui.contacts

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId

/** Outcome of a contact discovery lookup. */
sealed interface DiscoveryOutcome {
    /** A registered account was found; [label] is its display label. */
    data class Registered(
        val conversation: ConversationId,
        val user: UserId,
        val label: String,
    ) : DiscoveryOutcome

    /** The number has no registered account. */
    data object NotRegistered : DiscoveryOutcome

    /** The lookup failed; [message] describes why. */
    data class Failed(val message: String) : DiscoveryOutcome
}
