/*
 * Serializable set of the seven categories that a SearchDocument's kind field can hold.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class SearchKind {
    CONVERSATION,
    CONTACT,
    MESSAGE,
    GROUP,
    COMMUNITY,
    DOCUMENT,
    CALL_TRANSCRIPT,
}
