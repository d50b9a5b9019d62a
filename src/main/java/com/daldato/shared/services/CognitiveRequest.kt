package com.daldato.shared.services

/** The one input shape for every capability. */
data class CognitiveRequest(
    val capability: CognitiveCapability,
    val context: String,
    val query: String?,
    val targetLanguage: String?,
)
