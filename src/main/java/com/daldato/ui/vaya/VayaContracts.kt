package com.daldato.ui.vaya

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.localization.Strings

/** Free message allowance; not enforced here. */
const val VAYA_FREE_MESSAGES = 10

/**
 * Static local: replacing the provided service recomposes everything below it. The default never
 * reaches any conversation backend.
 */
val LocalVayaService = staticCompositionLocalOf<VayaService> { UnavailableVayaService }

/** Null when no memory store is available. */
val LocalVayaMemoryStore = staticCompositionLocalOf<VayaMemoryStore?> { null }

/**
 * Display state for the memories sheet, derived purely: distinguishes
 * "none yet" from "store unavailable" from "loading" from a store failure.
 */
fun memoryUiState(
    store: VayaMemoryStore?,
    loaded: Result<List<VayaMemoryEntry>>?,
): VayaMemoryUiState = when {
    // Order matters: a missing store wins over any loaded result, and a null result means loading.
    store == null -> VayaMemoryUiState.Unavailable
    loaded == null -> VayaMemoryUiState.Loading
    // Checked before getOrThrow, so the else branch cannot throw.
    loaded.isFailure -> VayaMemoryUiState.Failure(Strings.vaya_memory_failed)
    else -> loaded.getOrThrow().let { entries ->
        if (entries.isEmpty()) VayaMemoryUiState.Empty else VayaMemoryUiState.Entries(entries, store.supportsEdit)
    }
}

/**
 * Paid options are shown only once the allowance is exhausted. `Unknown`
 * (no honest balance) shows none.
 */
fun showPaidOptions(allowance: VayaAllowance): Boolean = allowance is VayaAllowance.Exhausted

/** Sending is blocked only when the allowance is exhausted. */
fun canSendToVaya(allowance: VayaAllowance): Boolean = allowance !is VayaAllowance.Exhausted

/**
 * Null means show no allowance line; `Paid` has no count to claim, like `Unknown`.
 */
fun allowanceText(allowance: VayaAllowance): String? = when (allowance) {
    VayaAllowance.Unknown -> null
    VayaAllowance.Paid -> null
    is VayaAllowance.Remaining -> Strings.vaya_allowance_remaining.replace("{count}", allowance.messages.toString())
    VayaAllowance.Exhausted -> Strings.vaya_allowance_exhausted
}

/**
 * The result line for an operation. Only [VayaResult.Done] uses the
 * caller's success wording; an unsupported operation always shows the
 * real [VayaResult.Unavailable] reason.
 */
fun vayaResultMessage(result: VayaResult, done: String): String = when (result) {
    // Exhaustive over the sealed result, so a new result kind fails to compile until handled here.
    VayaResult.Done -> done
    is VayaResult.Unavailable -> result.reason
}

// Localized display labels for the mode and persona options.

fun modeLabel(mode: VayaMode): String = when (mode) {
    VayaMode.TALK -> Strings.vaya_mode_talk
    VayaMode.LISTEN -> Strings.vaya_mode_listen
    VayaMode.THINK -> Strings.vaya_mode_think
    VayaMode.ADVICE -> Strings.vaya_mode_advice
    VayaMode.CHEER -> Strings.vaya_mode_cheer
    VayaMode.ASK -> Strings.vaya_mode_ask
}

fun identityLabel(v: VayaIdentity): String = when (v) {
    VayaIdentity.WOMAN -> Strings.vaya_identity_woman
    VayaIdentity.MAN -> Strings.vaya_identity_man
    VayaIdentity.NON_BINARY -> Strings.vaya_identity_non_binary
    VayaIdentity.GENDER_NEUTRAL -> Strings.vaya_identity_neutral
    VayaIdentity.DECIDE_LATER -> Strings.vaya_identity_later
}

fun ageLabel(v: VayaAgeRange): String = when (v) {
    VayaAgeRange.YOUNG_ADULT -> Strings.vaya_age_young_adult
    VayaAgeRange.ADULT -> Strings.vaya_age_adult
    VayaAgeRange.MATURE -> Strings.vaya_age_mature
    VayaAgeRange.NO_PREFERENCE -> Strings.vaya_no_preference
}

fun relationshipLabel(v: VayaRelationship): String = when (v) {
    VayaRelationship.CLOSE_FRIEND -> Strings.vaya_rel_close_friend
    VayaRelationship.LISTENER -> Strings.vaya_rel_listener
    VayaRelationship.THOUGHT_PARTNER -> Strings.vaya_rel_thought_partner
    VayaRelationship.MENTOR -> Strings.vaya_rel_mentor
    VayaRelationship.MOTIVATOR -> Strings.vaya_rel_motivator
}

fun personalityLabel(v: VayaPersonality): String = when (v) {
    VayaPersonality.WARM -> Strings.vaya_trait_warm
    VayaPersonality.WITTY -> Strings.vaya_trait_witty
    VayaPersonality.CALM -> Strings.vaya_trait_calm
    VayaPersonality.THOUGHTFUL -> Strings.vaya_trait_thoughtful
}

fun styleLabel(v: VayaConversationStyle): String = when (v) {
    VayaConversationStyle.CASUAL -> Strings.vaya_style_casual
    // Shares the "balanced" string with VayaExpression.BALANCED; changing it changes both labels.
    VayaConversationStyle.BALANCED -> Strings.vaya_balanced
    VayaConversationStyle.DEEP -> Strings.vaya_style_deep
}

fun expressionLabel(v: VayaExpression): String = when (v) {
    VayaExpression.LOW -> Strings.vaya_expression_low
    VayaExpression.BALANCED -> Strings.vaya_balanced
    VayaExpression.HIGH -> Strings.vaya_expression_high
}

fun memoryPrefLabel(v: VayaMemoryPreference): String = when (v) {
    VayaMemoryPreference.REMEMBER -> Strings.vaya_memory_pref_remember
    VayaMemoryPreference.ASK_FIRST -> Strings.vaya_memory_pref_ask
    VayaMemoryPreference.OFF -> Strings.vaya_memory_pref_off
}

fun offerLabel(kind: VayaOffer.Kind): String = when (kind) {
    VayaOffer.Kind.DAY_PASS -> Strings.vaya_day_pass
    VayaOffer.Kind.SUBSCRIPTION -> Strings.vaya_subscription
}

/** The current self chat, or null when none is installed. */
val LocalSelfChat = staticCompositionLocalOf<SelfChat?> { null }
