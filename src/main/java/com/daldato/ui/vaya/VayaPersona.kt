/*
 * Bundles persona settings with a default for every field, so VayaPersona() alone gives a persona
 * named Vaya; a null language means none is chosen.
 */
package com.daldato.ui.vaya

import com.daldato.ui.localization.AppLanguage

/**
 * displayName trims name and falls back to DEFAULT_NAME when nothing remains, so "  " shows as
 * Vaya while " Sol " shows as Sol.
 */
data class VayaPersona(
    val name: String = DEFAULT_NAME, val identity: VayaIdentity = VayaIdentity.DECIDE_LATER,
    val ageRange: VayaAgeRange = VayaAgeRange.NO_PREFERENCE, val relationship: VayaRelationship = VayaRelationship.CLOSE_FRIEND,
    val personality: Set<VayaPersonality> = setOf(VayaPersonality.WARM), val style: VayaConversationStyle = VayaConversationStyle.BALANCED,
    val expression: VayaExpression = VayaExpression.BALANCED, val language: AppLanguage? = null,
    val memory: VayaMemoryPreference = VayaMemoryPreference.ASK_FIRST,
) { val displayName: String get() = name.trim().ifEmpty { DEFAULT_NAME }; companion object { const val DEFAULT_NAME = "Vaya"; const val MAX_NAME = 24 } }
