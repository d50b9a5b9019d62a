package com.daldato.ui.vaya

import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelPersona
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.toAccountLanguage
import com.daldato.ui.onboarding.toAppLanguage

/** Converts the UI persona to the shared domain persona by enum names. A missing language falls
 *  back to English and is bridged through the `ui/onboarding` language mapping. */
fun VayaPersona.domain(): ModelPersona = ModelPersona(
    name = name,
    identity = identity.name,
    ageRange = ageRange.name,
    relationship = relationship.name,
    personality = personality.map { it.name }.toSet(),
    style = style.name,
    expression = expression.name,
    language = (language ?: AppLanguage.ENGLISH).toAccountLanguage(),
    memory = memory.name,
)

/**
 * Reverse of domain(). Enum.valueOf throws IllegalArgumentException when a stored name matches no
 * UI enum constant, so renaming a UI constant breaks reading personas saved under the old name.
 */
fun ModelPersona.ui(): VayaPersona = VayaPersona(
    name = name,
    identity = VayaIdentity.valueOf(identity),
    ageRange = VayaAgeRange.valueOf(ageRange),
    relationship = VayaRelationship.valueOf(relationship),
    personality = personality.map(VayaPersonality::valueOf).toSet(),
    style = VayaConversationStyle.valueOf(style),
    expression = VayaExpression.valueOf(expression),
    language = language.toAppLanguage(),
    memory = VayaMemoryPreference.valueOf(memory),
)

/** Fixed user-facing copy per failure class; provider internals never reach the user. */
internal fun vayaFailureText(reason: ModelFailure?): String = when (reason) {
    // Capacity and in-progress both mean a later retry may work, so they share the busy copy.
    ModelFailure.CAPACITY, ModelFailure.IN_PROGRESS -> Strings.vaya_reply_busy
    ModelFailure.INVALID_REQUEST -> Strings.vaya_reply_declined
    // Already-processed counts as a failure here and is not treated as success.
    ModelFailure.TIMEOUT, ModelFailure.PROVIDER_FAILURE, ModelFailure.RETRY_EXHAUSTED,
    ModelFailure.ALREADY_PROCESSED -> Strings.vaya_reply_failed
    else -> Strings.vaya_reply_unavailable
}
