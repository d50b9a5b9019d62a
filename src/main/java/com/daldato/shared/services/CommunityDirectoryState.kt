/*
 * Serializable directory state: a version, default 1, and a mutable string-keyed map of community
 * records.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunityRecord
import kotlinx.serialization.Serializable

@Serializable
internal data class CommunityDirectoryState(
    val version: Int = 1,
    val communities: MutableMap<String, CommunityRecord> = mutableMapOf()
)
