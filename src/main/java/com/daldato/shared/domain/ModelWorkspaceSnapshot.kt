/*
 * Serializable workspace state; every field has a default, so absent keys decode to a default
 * persona and empty lists.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelWorkspaceSnapshot(
    val persona: ModelPersona = ModelPersona(),
    val history: List<ModelTurn> = emptyList(),
    val memories: List<ModelMemory> = emptyList(),
)
