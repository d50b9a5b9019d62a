package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Request by [user] to join the community [group]. */
@Serializable
public data class CommunityJoinRequest(
    val group: String,
    /** The would-be member — the requester. */
    val user: UserId,
    val at: Long,
)
