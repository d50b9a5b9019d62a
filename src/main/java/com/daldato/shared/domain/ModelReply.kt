/*
 * Serializable reply pairing a model answer with its quota; other fields have defaults.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class ModelReply(
    val answer: ModelAnswer,
    val quota: ModelQuota,
    val serviceIdentity: String = "vaya-model-service",
    val humanConversationE2ee: Boolean = false,
)
