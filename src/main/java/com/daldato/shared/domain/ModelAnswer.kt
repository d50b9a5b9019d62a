package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** The result returned by a model operation. */
@Serializable
data class ModelAnswer(
    val text: String,
    val sourceMessages: List<MessageId> = emptyList(),
    val summary: ModelSummary? = null,
) {
    /**
     * Keeps the answer text, source message ids and summary out of logs and error messages; data
     * class equality and copy still use every field.
     */
    override fun toString(): String = "ModelAnswer(redacted)"
}
