/*
 * Holds a serializable persona configuration whose defaults pass the init checks, which restrict
 * every text field and trait to a fixed set of allowed values.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelPersona(
    val name: String = "Vaya",
    val identity: String = "DECIDE_LATER",
    val ageRange: String = "NO_PREFERENCE",
    val relationship: String = "CLOSE_FRIEND",
    val personality: Set<String> = setOf("WARM"),
    val style: String = "BALANCED",
    val expression: String = "BALANCED",
    val language: LanguageCode = LanguageCode.ENG,
    val memory: String = "ASK_FIRST",
) {
    /**
     * Each require throws IllegalArgumentException on the first failing check, so construction
     * fails.
     */
    init {
        // A name needs 1 to 80 characters, at least one of them non-whitespace, and no control
        // characters, so "Vaya\n" is rejected.
        require(name.isNotBlank() && name.length <= 80 && name.none(Char::isISOControl))
        require(identity in setOf("WOMAN", "MAN", "NON_BINARY", "GENDER_NEUTRAL", "DECIDE_LATER"))
        require(ageRange in setOf("YOUNG_ADULT", "ADULT", "MATURE", "NO_PREFERENCE"))
        require(relationship in setOf("CLOSE_FRIEND", "LISTENER", "THOUGHT_PARTNER", "MENTOR", "MOTIVATOR"))
        // At least one trait is needed and all must come from the four listed, so setOf("WARM",
        // "SHY") fails.
        require(personality.isNotEmpty() && setOf("WARM", "WITTY", "CALM", "THOUGHTFUL").containsAll(personality))
        require(style in setOf("CASUAL", "BALANCED", "DEEP"))
        require(expression in setOf("LOW", "BALANCED", "HIGH"))
        require(memory in setOf("REMEMBER", "ASK_FIRST", "OFF"))
    }
}
