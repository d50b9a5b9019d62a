/*
 * Serializable partial profile edit: null fields count as no change, while clearMyThought
 * separately flags removal of the thought.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdate(
    val displayName: String? = null,
    val preferredLanguage: LanguageCode? = null,
    val myThought: String? = null,
    val clearMyThought: Boolean = false,
) {
    fun hasChanges(): Boolean =
        displayName != null ||
            preferredLanguage != null ||
            myThought != null ||
            clearMyThought

    companion object {
        /**
         * Default instance with every field unset; hasChanges() returns false for it.
         */
        val EMPTY = ProfileUpdate()
    }
}
