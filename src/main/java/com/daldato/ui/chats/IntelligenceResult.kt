/*
 * Closed set of outcomes: produced text, an unavailability reason, or a failure message.
 */
package com.daldato.ui.chats

sealed interface IntelligenceResult {
    data class Text(val text: String) : IntelligenceResult
    data class Unavailable(val reason: String) : IntelligenceResult
    data class Failure(val message: String) : IntelligenceResult
}
