package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId

/**
 * Presentation-side eligibility for the catch-up entry.
 *
 * Groups only, with an unread backlog of at least [minUnread]. The default can be overridden per
 * injected instance; otherwise [DEVELOPMENT_DEFAULT_MIN_UNREAD] applies.
 */
data class PresentationCatchUpPolicy(
    val minUnread: Int = DEVELOPMENT_DEFAULT_MIN_UNREAD,
) : CatchUpEligibility {

    /**
     * A zero or negative floor would make every group eligible, so construction fails fast with
     * IllegalArgumentException instead.
     */
    init {
        require(minUnread > 0)
    }

    /**
     * One-to-one chats never qualify; with the default, a group with 50 unread qualifies and 49
     * does not.
     */
    override fun isEligible(conversationId: ConversationId, isGroup: Boolean, unread: Int): Boolean =
        isGroup && unread >= minUnread

    companion object {
        /** Development default unread floor. */
        const val DEVELOPMENT_DEFAULT_MIN_UNREAD: Int = 50
    }
}
