package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * The replicated group-call record. It carries membership and intent only, never media.
 *
 * - [members] holds at most [MAX_PARTICIPANTS] entries, one per account.
 * - [invited] is the set of accounts asked to join the call.
 * - [ended] marks the call as over.
 */
@Serializable
data class GroupCallRoom(
    val id: String,
    val initiator: UserId,
    val video: Boolean,
    val members: List<GroupCallMember>,
    val invited: Set<UserId>,
    val revision: Long,
    val ended: Boolean = false,
) {
    /**
     * Construction fails with IllegalArgumentException when there are more than MAX_PARTICIPANTS
     * members or two members share a userId, so a decoded record can never break the
     * one-per-account cap.
     */
    init {
        require(members.size <= MAX_PARTICIPANTS && members.map { it.userId }.toSet().size == members.size)
    }

    companion object {
        /** The maximum number of participants in a group call. */
        const val MAX_PARTICIPANTS = 4
    }
}
