/*
 * Keeps private group state in an identity store, with per-group snapshot history, and decides
 * which users and devices may see or change it. Every method first resolves the caller's token
 * against the same store state, so the token check runs before any group data is read. Reads and
 * commit return Result values, while endpoints turns any failure into false. commit runs inside a
 * store transaction: it checks a client-signed snapshot against the stored revision, then appends
 * it to the history and replaces the current group.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId

import java.security.MessageDigest
import java.util.UUID

import org.signal.libsignal.protocol.IdentityKey

class PrivateGroupAuthority(private val store: IdentityAuthorityStore, private val identity: IdentityAuthority) {
    /**
     * Lists only open groups where at least one device is mapped to the caller's user.
     */
    fun list(token: String): Result<List<GroupSnapshot>> = coreResultSync { store.read { state -> val actor = identity.resolve(state, token); state.privateGroups.values.filter { !it.closed && it.accounts.values.contains(actor.userId) } } }
    fun get(token: String, id: String): Result<GroupSnapshot> = coreResultSync { store.read { state -> val actor = identity.resolve(state, token); val group = checkNotNull(state.privateGroups[id]); require(!group.closed && group.accounts.values.contains(actor.userId)); group } }
    /**
     * For a closed group, access falls back to the accounts of the last open snapshot, so former
     * members can still read it. At most one snapshot newer than after is returned, so callers
     * page through it: with revisions 1 to 5 and after = 3, only revision 4 comes back.
     */
    fun history(token: String, id: String, after: Long): Result<List<GroupSnapshot>> = coreResultSync { store.read { state -> val actor = identity.resolve(state, token); val group = checkNotNull(state.privateGroups[id]); val snapshots = state.privateGroupHistory[id].orEmpty(); val accounts = if (group.closed) snapshots.lastOrNull { !it.closed }?.accounts.orEmpty() else group.accounts; require(accounts.values.contains(actor.userId)); snapshots.filter { it.revision > after }.take(1) } }

    // Validates a signed group snapshot and stores it as the next revision.
    fun commit(token: String, next: GroupSnapshot): Result<GroupSnapshot> = coreResultSync { store.transaction { state ->
        val actor = identity.resolve(state, token)
        // Parsing the id and printing it back must give the same text, so only the canonical
        // lowercase UUID form is accepted.
        require(next.signer == actor.deviceId && UUID.fromString(next.id).toString() == next.id)
        require(next.title.isNotBlank() && next.title.length <= 120 && next.title.none(Char::isISOControl))
        require(next.accounts.keys == next.members.keys && next.identities.keys == next.members.keys && next.members.size <= 64)
        // Every listed device must exist and not be revoked, must belong to the stated account,
        // and must carry its stored identity key.
        next.members.forEach { (did, _) -> val device = checkNotNull(state.devices[did.value]); require(!device.revoked && next.accounts[did] == device.user && next.identities.getValue(did).contentEquals(device.key)) }
        val byUser = next.members.keys.groupBy(next.accounts::getValue)
        // All devices of one user must have the same role.
        require(byUser.values.all { devices -> devices.map(next.members::get).distinct().size == 1 })
        // The signature covers the JSON of the snapshot with an empty signature field and is
        // checked against the caller's identity key.
        require(IdentityKey(actor.identityPublicKey).publicKey.verifySignature(serviceJson.encodeToString(GroupSnapshot.serializer(), next.copy(signature = byteArrayOf())).encodeToByteArray(), next.signature))
        val old = state.privateGroups[next.id]
        // A resent commit at the current revision succeeds only if it is byte-for-byte equal to
        // the stored snapshot, and it adds no history entry.
        if (old != null && old.revision == next.revision) { require(MessageDigest.isEqual(serviceJson.encodeToString(GroupSnapshot.serializer(), old).encodeToByteArray(), serviceJson.encodeToString(GroupSnapshot.serializer(), next).encodeToByteArray())); return@transaction old }
        if (old == null) { require(next.revision == 1L && next.owner == actor.deviceId && next.members[actor.deviceId] == ParticipantRole.ADMIN); require(!next.closed && state.privateGroups.size < 1_000) }
        else {
            // Each new revision must be exactly one higher than the last and must change the
            // epoch.
            require(!old.closed && next.revision == old.revision + 1 && next.epoch != old.epoch)
            require(old.members.containsKey(actor.deviceId))
            // leaving is true when next removes exactly the caller user's devices, so a non-admin
            // may make only this change.
            val leaving = next.members == old.members.filterKeys { old.accounts[it] != actor.userId }
            require(old.members[actor.deviceId] == ParticipantRole.ADMIN || leaving)
            // Only the owner's user may change the owner or close the group.
            require((next.owner == old.owner && !next.closed) || old.accounts[old.owner] == actor.userId)
            // A device that stays in the group may not change its identity key.
            old.identities.forEach { (did, key) -> next.identities[did]?.let { require(it.contentEquals(key)) } }
        }
        require(if (next.closed) next.members.isEmpty() else next.members.isNotEmpty() && next.members[next.owner] == ParticipantRole.ADMIN)
        require(next.events.size in 1..200)
        val event = next.events.last()
        require(event.actor == actor.userId && event.revision == next.revision && UUID.fromString(event.id).toString() == event.id && event.at >= 0 && event.at <= System.currentTimeMillis() + 300_000)
        // The event log is a 200-entry window: the earlier events must equal the old log's last
        // 199, followed by one new event.
        require(old == null || next.events.dropLast(1) == old.events.takeLast(199))
        val expected: GroupEventKind; val subjects: Set<UserId>
        if (old == null) { expected = GroupEventKind.CREATED; subjects = next.accounts.values.toSet() } else {
            val oldUsers = old.accounts.values.toSet(); val nextUsers = next.accounts.values.toSet()
            val leaving = next.members == old.members.filterKeys { old.accounts[it] != actor.userId }
            require(next.announcementOnly == old.announcementOnly)
            // A single commit may change at most one of title, photo and members.
            require(listOf(next.title != old.title, next.avatarMessage != old.avatarMessage, next.members != old.members).count{it} <= 1)
            // The checks run in order. For example, {A:ADMIN, B:MEMBER} becoming {A:ADMIN,
            // B:ADMIN} keeps the same keys, so the event is ROLES_CHANGED, while users {u1}
            // becoming {u1, u2} gives MEMBER_ADDED.
            expected = when {
                next.title != old.title -> GroupEventKind.RENAMED
                next.avatarMessage != old.avatarMessage -> GroupEventKind.PHOTO_CHANGED
                leaving -> GroupEventKind.LEFT
                old.members == next.members -> GroupEventKind.DEVICES_CHANGED
                old.members.keys == next.members.keys -> GroupEventKind.ROLES_CHANGED
                oldUsers == nextUsers -> GroupEventKind.DEVICES_CHANGED
                nextUsers.containsAll(oldUsers) -> GroupEventKind.MEMBER_ADDED
                oldUsers.containsAll(nextUsers) -> GroupEventKind.MEMBER_REMOVED
                else -> GroupEventKind.MEMBERS_CHANGED
            }
            // In the remaining cases, the subjects are the users of every device whose role
            // differs between the two revisions.
            subjects = when (expected) {
                GroupEventKind.RENAMED, GroupEventKind.PHOTO_CHANGED -> emptySet()
                GroupEventKind.LEFT -> setOf(actor.userId)
                GroupEventKind.MEMBER_ADDED -> nextUsers - oldUsers
                GroupEventKind.MEMBER_REMOVED -> oldUsers - nextUsers
                else -> (old.members.keys + next.members.keys).filter { old.members[it] != next.members[it] }.mapNotNull { next.accounts[it] ?: old.accounts[it] }.toSet()
            }
        }
        require(event.kind == expected && event.subjects.toSet() == subjects && event.subjects.distinct().size == event.subjects.size)
        require(expected != GroupEventKind.RENAMED || event.title == next.title)
        // Each group keeps at most 1,000 history snapshots.
        val history = state.privateGroupHistory[next.id].orEmpty(); require(history.size < 1_000)
        state.privateGroupHistory[next.id] = history + next
        state.privateGroups[next.id] = next
        next
    } }

    /**
     * Succeeds only if the caller's device is in the open group and is mapped to the caller's
     * user.
     */
    fun member(token: String, id: String): Result<Unit> = coreResultSync { store.read { state -> val actor = identity.resolve(state, token); val group = checkNotNull(state.privateGroups[id]); require(!group.closed && group.members.containsKey(actor.deviceId) && group.accounts[actor.deviceId] == actor.userId) } }

    // Routing is allowed only when both endpoints are members of the referenced
    // revision and of the current membership, and neither device is revoked.
    fun endpoints(scope: String, sender: DeviceId, recipient: DeviceId): Boolean = runCatching { store.read { state ->
        val parts = scope.split(':'); require(parts.size == 3 && parts[0] == "group")
        // The scope has the form group:id:revision, and a revision that is not a number throws,
        // which gives false.
        val group = checkNotNull(state.privateGroups[parts[1]]); val revision = parts[2].toLong()
        val original = state.privateGroupHistory[group.id].orEmpty().firstOrNull { it.revision == revision }
        // Both devices must be in the referenced revision and in the current members. In an
        // announcement-only group the sender must be an admin.
        !group.closed && revision <= group.revision && original?.members?.containsKey(sender) == true && original.members.containsKey(recipient) &&
            group.members.containsKey(sender) && group.members.containsKey(recipient) &&
            (!group.announcementOnly || group.members[sender] == ParticipantRole.ADMIN) &&
            state.devices[sender.value]?.revoked == false && state.devices[recipient.value]?.revoked == false
    } }.getOrDefault(false)
}
