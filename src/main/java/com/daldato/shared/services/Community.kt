package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

/** A community: an announcement group plus any number of subgroups. */
@Serializable
data class Community(
    val id: String,
    val name: String,
    val owner: UserId,
    /** Group ID of the community's own announcement group. */
    val announcementGroup: String,
    val members: Map<UserId, CommunityRole>,
    /** Subgroup name → visibility. */
    val subgroups: Map<String, SubgroupVisibility>,
    /** Invitations, keyed by invitation id. */
    val invitations: Map<String, CommunityInvitation> = emptyMap(),
    val reports: Map<String, String> = emptyMap(),
    /** Pending join requests, keyed by the requesting device. */
    val joinRequests: Map<DeviceId, String> = emptyMap()
)
