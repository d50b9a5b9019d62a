/*
 * Lets an admin rename a group or change its avatar. It refreshes the directory copy and checks
 * the caller's role, then returns early if nothing changes. Otherwise it builds the next revision
 * with a new epoch, this device as signer and an appended event, then signs and commits it. Only
 * after the commit does it erase the distribution for the old snapshot and project the current
 * view.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ParticipantRole
import java.util.UUID

internal class GroupEditBlock(
    private val service: GroupMessagingService,
    private val id: String,
    private val title: String?,
    private val avatarMessage: String?
) {

    suspend operator fun invoke() {
        service.directory.refresh(id)
        val old = service.current(id)
        val author = old.members[service.crypto.deviceId]
        require(author == ParticipantRole.ADMIN)
        // A null argument keeps the old value, and the title is compared after trimming, so " Team
        // " against an existing "Team" is a no-op.
        if ((title == null || title.trim() == old.title) && (avatarMessage == null || avatarMessage == old.avatarMessage)) return
        val next = old.copy(
            title = title?.trim() ?: old.title,
            avatarMessage = avatarMessage ?: old.avatarMessage,
            revision = Math.addExact(old.revision, 1),
            epoch = UUID.randomUUID().toString(),
            signer = service.crypto.deviceId,
            signature = ByteArray(0)
        )
        // An edit that changes both fields records a single RENAMED event.
        val event = GroupSystemEvent(
            UUID.randomUUID().toString(),
            next.revision,
            checkNotNull(service.trust.device(service.crypto.deviceId)).userId,
            if (title != null && title.trim() != old.title) GroupEventKind.RENAMED else GroupEventKind.PHOTO_CHANGED,
            emptyList(),
            service.now(),
            title?.trim()
        )
        // History is capped at the newest 200 events.
        val pending = next.copy(events = (old.events + event).takeLast(200))
        val signed = with(service.crypto) {
            // Signs the snapshot while its signature is still empty, which is the form verifiers
            // rebuild.
            pending.copy(signature = signLifecycleStatement(serviceJson.encodeToString(GroupSnapshot.serializer(), pending).encodeToByteArray()))
        }
        service.directory.commit(signed)
        val rotatedDistribution = service.distribution(old, service.crypto.deviceId)
        service.crypto.eraseGroup(rotatedDistribution)
        service.project(service.current(id))
    }
}
