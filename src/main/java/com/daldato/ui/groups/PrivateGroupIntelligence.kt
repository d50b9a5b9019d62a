package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.chats.CatchUpResult
import com.daldato.ui.chats.CatchUpSummary
import com.daldato.ui.chats.IntelligenceResult
import com.daldato.ui.chats.MessageIntelligence
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings

/// Private-group intelligence: the text features delegate to the on-device [MessageIntelligence] when present,
/// while catch-up is served by the group client for this group only.
class PrivateGroupIntelligence internal constructor(
    private val originalIntel: MessageIntelligence?, // on-device text features (nullable = unavailable)
    private val id: ConversationId,                  // this group — catch-up only accepts it
    private val client: PrivateGroupClient?,         // catch-up source (nullable = unavailable)
) : MessageIntelligence {
    /// Explanation stays on-device; without it the neutral unavailable result is shown.
    override suspend fun explain(text: String): IntelligenceResult =
        originalIntel?.explain(text) ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)

    /// Translation stays on-device; without it the neutral unavailable result is shown.
    override suspend fun translate(text: String, target: AppLanguage): IntelligenceResult =
        originalIntel?.translate(text, target) ?: IntelligenceResult.Unavailable(Strings.intel_unavailable)

    /// Catch-up from the group client. A missing client or failed call shows the neutral unavailable;
    /// an answer without a summary is reported as a failure.
    override suspend fun catchMeUp(conversationId: ConversationId): CatchUpResult {
        // Any other conversation id gets the neutral unavailable, so this instance never serves
        // catch-up for a different group even if a caller passes the wrong id.
        if (conversationId != id) return CatchUpResult.Unavailable(Strings.intel_unavailable)
        // A null client, a null answer and a failed call all collapse to the same unavailable
        // result, so the user sees no difference between them.
        val answer = client?.catchUp(id)?.getOrNull() ?: return CatchUpResult.Unavailable(Strings.intel_unavailable)
        // A successful call that carries no summary is treated as a failure, not as unavailable,
        // so it shows the group's failure text.
        val summary = answer.summary ?: return CatchUpResult.Failure(GroupWords.failed)
        // Source messages come from the answer itself, not from the summary.
        return CatchUpResult.Summary(
            CatchUpSummary(summary.developments, summary.decisions, summary.questions, summary.important, answer.sourceMessages),
        )
    }
}
