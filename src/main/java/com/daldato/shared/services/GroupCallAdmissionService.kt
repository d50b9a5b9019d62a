/*
 * Handles admission to group calls: creating a room, reading it, inviting, joining and leaving,
 * and checking whether devices may exchange call signals. Token-taking methods resolve the caller
 * inside a store snapshot, look the room up in s.calls, then either throw a
 * CommunicationsException or, when changing state, store a copied GroupCallRoom with its revision
 * raised by one. Read-only checks use store.read, while changes run in store.transaction.
 * Membership is tracked per device, so the authorize methods only pass for devices that join added
 * and leave has not removed.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallMember
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.UserId
import java.util.UUID

class GroupCallAdmissionService(
    private val store: IdentityAuthorityStore,
    private val identity: IdentityAuthority
) {

    fun create(token: String, video: Boolean, invited: Set<UserId>) = coreResultSync {
        store.transaction { s ->
            val caller = identity.resolve(s, token)
            // At most three invitees besides the caller, and the caller cannot invite itself
            if (invited.size > 3 || caller.userId in invited) {
                throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
            }
            // Kotlin's require throws IllegalArgumentException unless every invitee owns at least
            // one unrevoked device; an empty set passes.
            require(invited.all { user -> s.devices.values.any { it.user == user && !it.revoked } })
            // The new room lists the caller's device as its only member, keeps the caller out of
            // invited and starts at revision 1.
            GroupCallRoom(
                UUID.randomUUID().toString(),
                caller.userId,
                video,
                listOf(GroupCallMember(caller.userId, caller.deviceId)),
                invited,
                1
            ).also { s.calls[it.id] = it }
        }
    }

    fun get(token: String, callId: String) = coreResultSync {
        store.read { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // Initiators, invitees and current members may read the room, and ended rooms are
            // still returned.
            if (actor.userId != room.initiator && actor.userId !in room.invited && room.members.none { it.userId == actor.userId }) denied()
            room
        }
    }

    fun invite(token: String, callId: String, user: UserId) = coreResultSync {
        store.transaction { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // Only the initiator may invite, and only from a device that is currently a member.
            if (room.ended || actor.userId != room.initiator || room.members.none { it.deviceId == actor.deviceId }) denied()
            // The four-member cap counts joined devices, not invitations.
            if (room.members.size >= 4) throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
            require(s.devices.values.any { it.user == user && !it.revoked })
            // The invited set is capped separately: at 63 entries one more invite is allowed,
            // reaching 64, and the next one fails.
            require(room.invited.size < 64)
            // Re-inviting an already invited user leaves the set unchanged but still raises the
            // revision; addExact throws ArithmeticException on overflow.
            room.copy(invited = room.invited + user, revision = Math.addExact(room.revision, 1L))
                .also { s.calls[callId] = it }
        }
    }

    fun join(token: String, callId: String) = coreResultSync {
        store.transaction { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            if (room.ended || actor.userId !in room.invited) denied()
            // A user may be in the call from one device only; rejoining from the same device is a no-op
            room.members.firstOrNull { it.userId == actor.userId }?.let {
                if (it.deviceId != actor.deviceId) denied()
                room
            } ?: run {
                // With four members a new device is refused; with three it is added and the
                // revision goes up by one.
                if (room.members.size >= 4) throw CommunicationsException(CommunicationsFailure.PARTICIPANT_LIMIT_REACHED)
                room.copy(members = room.members + GroupCallMember(actor.userId, actor.deviceId), revision = Math.addExact(room.revision, 1L))
                    .also { s.calls[callId] = it }
            }
        }
    }

    fun leave(token: String, callId: String) = coreResultSync {
        store.transaction { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // The check is by device, so another device of the same user is denied.
            if (room.members.none { it.deviceId == actor.deviceId }) denied()
            // When the initiator leaves, the call ends for everyone
            room.copy(
                members = if (actor.userId == room.initiator) emptyList() else room.members.filterNot { it.deviceId == actor.deviceId },
                ended = actor.userId == room.initiator || room.ended,
                revision = Math.addExact(room.revision, 1L)
            ).also { s.calls[callId] = it }
        }
    }

    fun authorizeMember(token: String, callId: String) = coreResultSync {
        store.read { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            if (room.ended || room.members.none { it.deviceId == actor.deviceId }) denied()
        }
    }

    fun authorizeSignal(token: String, callId: String, recipient: DeviceId) = coreResultSync {
        store.read { s ->
            val actor = identity.resolve(s, token)
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            // Both a missing device (null) and a revoked one make the check below deny.
            val recipientDevice = s.devices[recipient.value]
            if (room.ended || room.members.none { it.deviceId == actor.deviceId } ||
                room.members.none { it.deviceId == recipient } || recipient == actor.deviceId ||
                recipientDevice?.revoked != false
            ) {
                denied()
            }
        }
    }

    /**
     * No token is involved here: both devices must exist, be unrevoked, be distinct and both be
     * members of a live room.
     */
    fun authorizeEndpoints(callId: String, sender: DeviceId, recipient: DeviceId) = coreResultSync {
        store.read { s ->
            val room = s.calls[callId] ?: throw CommunicationsException(CommunicationsFailure.CALL_UNAVAILABLE)
            val valid = !room.ended && sender != recipient && listOf(sender, recipient).all { id ->
                s.devices[id.value]?.revoked == false && room.members.any { it.deviceId == id }
            }
            if (!valid) denied()
        }
    }

    /**
     * Returning Nothing lets calls stand in expressions and in if statements without an else
     * branch.
     */
    private fun denied(): Nothing =
        throw CommunicationsException(CommunicationsFailure.NOT_AUTHORIZED)
}
