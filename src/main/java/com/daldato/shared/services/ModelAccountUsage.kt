/*
 * Holds one account's free-use count and its per-key request usage records.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ModelAccountUsage(
    var freeUsed: Int = 0,
    val requests: MutableMap<String, ModelRequestUsage> = linkedMapOf(),
)
