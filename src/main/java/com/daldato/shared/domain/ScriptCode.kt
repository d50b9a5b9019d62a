/*
 * Lists writing-script codes as serializable constants; UNKNOWN is the only non-script entry.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ScriptCode {
    DEVANAGARI,
    LATIN,
    TAMIL,
    TELUGU,
    BENGALI,
    GURMUKHI,
    GUJARATI,
    KANNADA,
    MALAYALAM,
    ORIYA,
    ARABIC,
    UNKNOWN,
}
