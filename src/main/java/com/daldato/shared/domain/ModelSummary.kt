/*
 * Groups four serializable lists of strings into one summary value.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so input missing a field decodes to an empty list.
 */
@Serializable
data class ModelSummary(
    val developments: List<String> = emptyList(),
    val decisions: List<String> = emptyList(),
    val questions: List<String> = emptyList(),
    val important: List<String> = emptyList(),
)
