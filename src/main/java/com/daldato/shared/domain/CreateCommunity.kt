/*
 * Serializable data for creating a community, where the description may be omitted and then
 * defaults to null.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class CreateCommunity(
    val name: String,
    val description: String? = null
)
