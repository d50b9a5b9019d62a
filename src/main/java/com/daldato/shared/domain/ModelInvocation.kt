/*
 * Carries the serializable parameters of one model feature request; only id, feature and
 * userInitiated must be given, since every other field has a default of empty, null or false.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A request to run a [ModelFeature].
 */
@Serializable
data class ModelInvocation(
    val id: String,
    val feature: ModelFeature,
    val userInitiated: Boolean,
    val selections: List<ModelSelection> = emptyList(),
    val prompt: String? = null,
    val targetLanguage: LanguageCode? = null,
    val persona: ModelPersona? = null,
    val mode: String? = null,
    val temporary: Boolean = false,
    val vayaHistory: List<ModelTurn> = emptyList(),
    val explicitMemories: List<String> = emptyList(),
) {
    /**
     * Replaces the generated data-class text with a constant, so printing or interpolating an
     * invocation never shows its prompt, selections, history or memories.
     */
    override fun toString(): String = "ModelInvocation(redacted)"
}
