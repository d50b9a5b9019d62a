package com.daldato.ui.calls

import com.daldato.shared.domain.ConversationId

/** What the dialer should do. */
sealed interface DialDecision {
    /** Open the chat with the conversation. */
    data class OpenChat(val conversation: ConversationId) : DialDecision

    /** Place an in-app call to [target], as video if [video]. */
    data class AppCall(val target: CallTarget, val video: Boolean) : DialDecision

    /** Show a notice instead. */
    data class Notice(val text: String) : DialDecision
}
