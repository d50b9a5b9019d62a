/*
 * Keeps a stored directory of communities, with ranked members, invitations that expire, subgroups
 * tied to private groups, and join requests for public subgroups. Each public operation first
 * turns the token into a user through identity. It then runs inside access, which loads the whole
 * directory under the storage lock, lets the block read or change it, checks global limits and
 * writes it back. Changes replace a record with a copy that has a higher revision. Failed require
 * or check calls become failed Results through coreResultSync.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.CreateCommunity
import com.daldato.shared.domain.UserId
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import java.util.UUID

class CommunityDirectoryAuthority(
    private val storage: TransactionalSecureStorage,
    private val identity: IdentityAuthority,
    private val groups: PrivateGroupAuthority,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    companion object {
        /**
         * Fourteen days in milliseconds: 14 × 86,400,000 = 1,209,600,000.
         */
        const val INVITE_TTL_MS = 14L * 86_400_000
        private const val KEY = "community-directory-v1"
    }

    // Loads the directory under the storage lock, wipes the raw bytes after use and persists only when [write] is set.
    private fun <T> access(write: Boolean, block: (CommunityDirectoryState) -> T): T = storage.exclusive {
        // A missing key yields a fresh default state, so the first write creates the entry.
        val state = storage.get(KEY)?.let { bytes ->
            try {
                try {
                    serviceJson.decodeFromString<CommunityDirectoryState>(bytes.decodeToString())
                } catch (e: Exception) {
                    // The decode cause is dropped and only a generic message comes out.
                    throw IllegalArgumentException("Invalid service payload")
                }
            } finally {
                bytes.fill(0)
            }
        } ?: CommunityDirectoryState()
        // This check applies to both stored and default states, so any other version fails the
        // whole operation.
        require(state.version == 1)
        val result = block(state)
        // The cap is checked after the block but before the write. A change that pushes the count
        // past 5000 fails without being saved.
        require(state.communities.size <= 5000)
        if (write) {
            val encoded = serviceJson.encodeToString(state).encodeToByteArray()
            try {
                storage.put(KEY, encoded)
            } finally {
                encoded.fill(0)
            }
        }
        result
    }

    // Authentication failure throws here, and coreResultSync reports it as the operation's
    // failure.
    private fun actor(token: String): UserId = identity.authenticate(token).getOrThrow().userId
    // Members see the full record. A user with an unexpired invitation sees a reduced record
    // holding only their own invitation expiry. An invitation that expires exactly at now() counts
    // as expired, and anyone else gets null.
    private fun visible(c: CommunityRecord, user: UserId): CommunityRecord? = when {
        c.rank(user) != null -> c
        (c.invited[user.value] ?: 0L) > now() -> CommunityRecord(
            c.id, c.name, c.description, c.owner,
            invited = mapOf(user.value to c.invited.getValue(user.value)),
            revision = c.revision,
        )
        else -> null
    }

    // Only OWNER and ADMIN pass. MEMBER and non-members fail.
    private fun requireAdmin(c: CommunityRecord, user: UserId) =
        require(c.rank(user) in setOf(CommunityRank.OWNER, CommunityRank.ADMIN)) { "Community admin required" }

    // Trims first, so "  Team  " becomes "Team". The result must be 1 to 80 characters with no ISO
    // control characters.
    private fun name(value: String): String =
        value.trim().also { require(it.length in 1..80 && it.none { ch -> ch.isISOControl() }) }

    // Read-only: access is called with write false, so nothing is saved.
    fun list(token: String): Result<List<CommunityRecord>> = coreResultSync {
        val user = actor(token)
        access(false) { state -> state.communities.values.mapNotNull { visible(it, user) } }
    }

    fun create(token: String, request: CreateCommunity): Result<CommunityRecord> = coreResultSync {
        val user = actor(token)
        // A blank description becomes null, and the 500-character limit applies to the trimmed
        // text.
        val description = request.description?.trim()?.ifEmpty { null }
        require(description == null || description.length <= 500)
        access(true) { state ->
            require(state.communities.values.count { it.owner == user } < 20)
            CommunityRecord(
                id = UUID.randomUUID().toString(),
                name = name(request.name),
                description = description,
                owner = user,
                members = mapOf(user.value to CommunityRank.OWNER),
            ).also { state.communities[it.id] = it }
        }
    }

    fun invite(token: String, id: String, invitee: UserId): Result<CommunityRecord> = coreResultSync {
        val user = actor(token); require(invitee != user)
        // The invitee must have at least one recipient device.
        check(identity.recipientDevices(token, invitee).getOrThrow().isNotEmpty())
        access(true) { state -> val c = checkNotNull(state.communities[id]); requireAdmin(c, user)
            // Expired invitations stay in the map until accept or leave removes them, so they
            // still count toward the 500 limit.
            require(c.rank(invitee) == null && c.invited.size < 500)
            // Inviting again replaces the expiry with now plus 14 days without adding an entry.
            c.copy(invited = c.invited + (invitee.value to now() + INVITE_TTL_MS), revision = c.revision + 1)
            .also { val r = it; state.communities[id] = r } }
    }

    fun accept(token: String, id: String): Result<CommunityRecord> = coreResultSync { val user = actor(token)
        access(true) { state -> val c = checkNotNull(state.communities[id])
            // Needs an invitation whose expiry is still later than now().
            require((c.invited[user.value] ?: 0L) > now()) { "No valid invitation" }
            require(c.members.size < 5000)
            // The user is added as MEMBER and the invitation is removed in the same copy.
            c.copy(members = c.members + (user.value to CommunityRank.MEMBER), invited = c.invited - user.value,
                revision = c.revision + 1).also { val r = it; state.communities[id] = r } } }

    fun leave(token: String, id: String): Result<Unit> = coreResultSync { val user = actor(token)
        access<Unit>(true) { state -> val c = checkNotNull(state.communities[id])
            // A non-member leaving just drops any invitation. The revision goes up even when there
            // was none.
            if (c.rank(user) == null) state.communities[id] = c.copy(invited = c.invited - user.value,
                revision = c.revision + 1)
            else { require(c.owner != user) { "Owner cannot leave" }
                // Leaving also removes that user's pending join requests.
                state.communities[id] = c.copy(members = c.members - user.value,
                    requests = c.requests.filterNot { it.user == user },
                    revision = c.revision + 1) } } }

    fun addSubgroup(token: String, id: String, request: AddCommunitySubgroup): Result<CommunityRecord> = coreResultSync {
        // A round trip through UUID must give the same text, so only the canonical lowercase
        // hyphenated form is accepted.
        val user = actor(token); require(UUID.fromString(request.group).toString() == request.group)
        // Only shows that the caller can fetch the group; the value is thrown away.
        groups.get(token, request.group).getOrThrow()
        access(true) { state -> val c = checkNotNull(state.communities[id]); requireAdmin(c, user)
            // Each group may be linked once, with up to 50 subgroups.
            require(c.subgroups.none { it.group == request.group } &&
                c.subgroups.size < 50)
            // At most one announcement subgroup per community.
            if (request.announcement) require(c.subgroups.none { it.announcement })
            // An announcement subgroup is never public, whatever the request asks for.
            val sub = CommunitySubgroup(request.group, name(request.name),
                request.`public` && !request.announcement, request.announcement)
            c.copy(subgroups = c.subgroups + sub, revision = c.revision + 1)
                .also { val r = it; state.communities[id] = r } } }

    fun requestJoin(token: String, id: String, group: String): Result<CommunityRecord> = coreResultSync { val user = actor(token)
        access(true) { state -> val c = checkNotNull(state.communities[id]); require(c.rank(user) != null)
            require(c.subgroups.any { it.group == group && it.`public` }) { "Only public subgroups take join requests" }
            // A duplicate request returns the record unchanged with no new revision, though the
            // state is still written back.
            if (c.requests.any { it.group == group && it.user == user }) return@access c
            require(c.requests.size < 1000)
            c.copy(requests = c.requests + CommunityJoinRequest(group, user, now()), revision = c.revision + 1)
                .also { val r = it; state.communities[id] = r } } }

    fun resolveRequest(token: String, id: String, request: CommunityJoinRequest): Result<CommunityRecord> = coreResultSync {
        val user = actor(token)
        access(true) { state -> val c = checkNotNull(state.communities[id]); requireAdmin(c, user)
            // Matches on group and user only, ignoring the timestamp. If nothing matches, the
            // revision still goes up.
            c.copy(requests = c.requests.filterNot { it.group == request.group && it.user == request.user },
                revision = c.revision + 1).also { val r = it; state.communities[id] = r } } }
}
