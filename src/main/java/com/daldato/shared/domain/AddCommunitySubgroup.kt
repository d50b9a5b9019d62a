/*
 * Serializable request with the same four fields as CommunitySubgroup.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class AddCommunitySubgroup(
    val group: String,
    val name: String,
    val `public`: Boolean,
    val announcement: Boolean,
)
