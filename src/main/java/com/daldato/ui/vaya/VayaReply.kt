package com.daldato.ui.vaya

/**
 * The outcome of sending a prompt: an answer, [AllowanceExhausted] when the
 * user's included answers are spent, or [Unavailable] with a reason.
 */
sealed interface VayaReply {
    /**
     * Carries the answer text to show, the only reply that holds content.
     */
    data class Message(val text: String) : VayaReply
    data object AllowanceExhausted : VayaReply
    data class Unavailable(val reason: String) : VayaReply
}
