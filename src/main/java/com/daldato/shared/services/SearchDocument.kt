/*
 * Serializable search record holding an id, its SearchKind, a source, a conversation that may be
 * null, and the text.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class SearchDocument(
    val id: String,
    val kind: SearchKind,
    val source: String,
    val conversation: String?,
    val text: String,
)
