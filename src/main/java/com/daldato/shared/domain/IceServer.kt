/*
 * Serializable ICE server entry holding URLs plus optional username and credential.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class IceServer(
    val urls: List<String>,
    val username: String?,
    val credential: String?,
)
