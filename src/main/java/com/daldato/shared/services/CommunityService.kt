/*
 * Keeps communities for the acting user: roles, invitations that expire, subgroups backed by group
 * chats, subgroup join requests and reports. Each operation finds the acting user from this device
 * through the trust service and checks that user's role in the community's member map. It then
 * writes a changed copy of the Community back inside a state transaction. Operations that call the
 * group service run those calls outside any transaction, so their checks and their writes happen
 * in separate transactions around the call.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId
import java.util.UUID

class CommunityService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val groups: GroupMessagingService,
    private val now: () -> Long,
) {
    /**
     * Gets the acting user from this device's id through trust.requireActive, so every operation
     * that calls this fails with it.
     */
    private fun actor(): UserId = trust.requireActive(crypto.deviceId).userId
    /**
     * Returns the user's role and throws IllegalStateException for a non-member. The user defaults
     * to the acting user.
     */
    private fun member(community: Community, user: UserId = actor()) =
        checkNotNull(community.members[user]) { "Community membership required" }
    /**
     * Passes only for OWNER or ADMIN. Any other role fails require.
     */
    private fun admin(c: Community) = require(member(c) in setOf(CommunityRole.OWNER, CommunityRole.ADMIN))

    suspend fun create(name: String): Result<String> = result {
        require(name.length in 1..120); val me = actor()
        // The announcements group is created before anything is stored, so if group creation
        // fails, no community is saved. The creator becomes the only OWNER, and the announcements
        // group is listed as PUBLIC.
        val announcements = groups.create("Announcements", emptyMap(), true).getOrThrow()
        val c = Community(
            UUID.randomUUID().toString(), name, me, announcements,
            mapOf(me to CommunityRole.OWNER), mapOf(announcements to SubgroupVisibility.PUBLIC)
        )
        state.transaction { it.communities[c.id] = c }
        c.id
    }

    fun get(id: String): Result<Community> = runCatching {
        val c = state.transaction { checkNotNull(it.communities[id]) }
        // A non-member fails here, before any subgroup is filtered.
        member(c)
        // Only public subgroups and those this device already belongs to are visible
        c.copy(subgroups = c.subgroups.filter { (g, v) ->
            v == SubgroupVisibility.PUBLIC || groups.readMembershipLocally(g)
        })
    }

    fun invite(id: String, user: UserId): Result<String> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id])
            // At most 100 invitations can be held at once.
            admin(c); require(c.invitations.size < 100)
            // Invitations expire after five minutes
            val invite = CommunityInvitation(
                UUID.randomUUID().toString(), user, actor(), Math.addExact(now(), 300_000L)
            )
            s.communities[id] = c.copy(invitations = c.invitations + (invite.id to invite))
            invite.id
        }
    }

    fun join(id: String, invitation: String): Result<Unit> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); val token = checkNotNull(c.invitations[invitation])
            // The invitation works only for its named user and only strictly before expiresAt. Its
            // issuer must still be OWNER or ADMIN when it is used, so if the issuer was demoted,
            // the invitation is rejected.
            require(
                token.user == actor() && now() < token.expiresAt &&
                    c.members[token.issuer] in setOf(CommunityRole.OWNER, CommunityRole.ADMIN)
            )
            // Removing the invitation makes it single-use. A second join with the same id fails at
            // checkNotNull.
            s.communities[id] = c.copy(members = c.members + (actor() to CommunityRole.MEMBER), invitations = c.invitations - invitation)
        }
    }

    fun role(id: String, user: UserId, role: CommunityRole): Result<Unit> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); require(actor() == c.owner && user != c.owner && role != CommunityRole.OWNER && c.members.containsKey(user))
            s.communities[id] = c.copy(members = c.members + (user to role))
        }
    }

    fun leave(id: String): Result<Unit> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); val me = actor(); member(c); require(me != c.owner)
            s.communities[id] = c.copy(members = c.members - me)
        }
    }

    suspend fun createSubgroup(id: String, title: String, visibility: SubgroupVisibility): Result<String> = result {
        state.transaction { admin(checkNotNull(it.communities[id])) }
        val group = groups.create(title, emptyMap()).getOrThrow(); associate(id, group, visibility).getOrThrow(); group
    }

    suspend fun associate(id: String, group: String, visibility: SubgroupVisibility): Result<Unit> = result {
        // A group can be attached only by the device that owns it.
        require(groups.membership(group).getOrThrow().owner == crypto.deviceId)
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); admin(c); s.communities[id] = c.copy(subgroups = c.subgroups + (group to visibility))
        }
    }

    fun requestSubgroupJoin(id: String, group: String): Result<Unit> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); member(c); require(c.subgroups[group] == SubgroupVisibility.PUBLIC)
            // Requests are keyed by device, so a new request replaces that device's earlier one.
            s.communities[id] = c.copy(joinRequests = c.joinRequests + (crypto.deviceId to group))
        }
    }

    suspend fun approveSubgroupJoin(id: String, device: DeviceId): Result<Unit> = result {
        val group = state.transaction { s ->
            val c = checkNotNull(s.communities[id]); admin(c); require(checkNotNull(trust.device(device)).userId in c.members)
            checkNotNull(c.joinRequests[device])
        }
        val current = groups.membership(group).getOrThrow()
        groups.changeMembers(group, current.members + (device to ParticipantRole.MEMBER)).getOrThrow()
        // The request is cleared only after the membership change succeeds, so a failure leaves it
        // pending.
        state.transaction { s ->
            val c = s.communities.getValue(id)
            s.communities[id] = c.copy(joinRequests = c.joinRequests - device)
        }
    }

    suspend fun leaveSubgroup(id: String, group: String): Result<Unit> = result {
        state.transaction { s -> val c = checkNotNull(s.communities[id]); member(c); require(group in c.subgroups) }
        groups.leave(group).getOrThrow()
    }

    fun report(id: String, reason: ReportReason): Result<String> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); member(c); require(c.reports.size < 1_000)
            val reportId = UUID.randomUUID().toString()
            s.communities[id] = c.copy(reports = c.reports + (reportId to reason.name))
            reportId
        }
    }

    fun moderateReport(id: String, report: String): Result<Unit> = runCatching {
        state.transaction { s ->
            val c = checkNotNull(s.communities[id]); require(member(c) != CommunityRole.MEMBER)
            s.communities[id] = c.copy(reports = c.reports - report)
        }
    }
}
