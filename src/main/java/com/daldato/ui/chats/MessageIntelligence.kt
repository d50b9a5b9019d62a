/*
 * Declares suspending operations: explain and translate yield IntelligenceResult, while catchMeUp
 * yields CatchUpResult, so calls need a coroutine.
 */
package com.daldato.ui.chats

import com.daldato.shared.domain.ConversationId
import com.daldato.ui.localization.AppLanguage

interface MessageIntelligence {
    suspend fun explain(text: String): IntelligenceResult
    suspend fun translate(text: String, target: AppLanguage): IntelligenceResult
    suspend fun catchMeUp(conversationId: ConversationId): CatchUpResult
}
