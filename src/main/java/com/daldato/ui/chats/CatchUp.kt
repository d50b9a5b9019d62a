package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId

/** Decides whether a conversation offers the catch-up entry. */
fun interface CatchUpEligibility {
    /**
     * Called while the conversation screen composes, with the current unread count, so it runs
     * again on every recomposition.
     */
    fun isEligible(conversationId: ConversationId, isGroup: Boolean, unread: Int): Boolean
}

/** What a catch-up request produced. */
sealed interface CatchUpResult {
    /**
     * The screen casts to each case after phaseOf, so each case has to keep mapping to its own
     * phase.
     */
    data class Summary(val summary: CatchUpSummary) : CatchUpResult
    data object NothingMeaningful : CatchUpResult
    data class Failure(val message: String) : CatchUpResult
    data class Unavailable(val reason: String) : CatchUpResult
}

/** A catch-up summary in four lists, with the messages it was drawn from. */
data class CatchUpSummary(
    val developments: List<String>,
    val decisions: List<String>,
    val questions: List<String>,
    val important: List<String>,
    val sources: List<MessageId>,
)

/** The options a bulk delete offers; [partial] when only some messages allow deleting for everyone. */
data class BulkDeleteOptions(val options: List<DeleteOption>, val partial: Boolean)
