/*
 * Serializable group-call request: a video flag plus the invited users, with duplicate ids dropped
 * by the set.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public data class CreateGroupCall(
    public val video: Boolean,
    public val invited: Set<UserId>,
)
