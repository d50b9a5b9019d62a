/*
 * Serializable memory record that pairs an id with its text.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelMemory(
    val id: String,
    val text: String,
)
