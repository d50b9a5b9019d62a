package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.ParticipantRole
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal class GroupCreateBlock(
    private val service: GroupMessagingService,
    private val members: Map<DeviceId, ParticipantRole>,
    private val title: String,
    private val announcementOnly: Boolean
) {
    @OptIn(ExperimentalStdlibApi::class)
    suspend operator fun invoke(): String {
        // The creating device must be active before it can found a group; failure throws before
        // any state changes.
        service.trust.requireActive(service.crypto.deviceId)
        // The creator is always added as admin, overriding any role given for its own id in
        // members.
        val requested = members + (service.crypto.deviceId to ParticipantRole.ADMIN)
        // Every device owned by the creator's own user is promoted to admin, whatever role was
        // requested.
        val all = requested.mapValues { (deviceId, role) ->
            if (service.trust.device(deviceId)?.userId == service.trust.device(service.crypto.deviceId)?.userId) ParticipantRole.ADMIN else role
        }
        val identities = all.keys.associateWith { deviceId ->
            if (deviceId == service.crypto.deviceId) {
                service.crypto.identityPublicKey()
            } else {
                // Each other member is authorized on the channel first, so an unreachable device
                // aborts creation before anything is committed.
                service.channel.authorize(deviceId)
                DeviceTrustService.publicIdentity(checkNotNull(service.trust.device(deviceId)))
            }
        }
        // Throws if any member device is unknown to trust, so every member maps to a user id.
        val accounts = all.keys.associateWith { checkNotNull(service.trust.device(it)).userId }
        val owner = service.crypto.deviceId
        val snapshot = GroupSnapshot(
            UUID.randomUUID().toString(),
            title.trim(),
            owner,
            all,
            identities,
            1,
            UUID.randomUUID().toString(),
            owner,
            announcementOnly = announcementOnly,
            accounts = accounts,
            events = listOf(
                GroupSystemEvent(
                    UUID.randomUUID().toString(),
                    1,
                    accounts.getValue(owner),
                    GroupEventKind.CREATED,
                    accounts.values.distinct(),
                    service.now()
                )
            )
        )
        // Members are sorted by device id so the same title and membership always give the same
        // fingerprint, whatever the map order.
        val fingerprintValues = listOf(
            snapshot.title,
            all.entries.sortedBy { it.key }.joinToString { "${it.key}:${it.value}" }
        )
        val fingerprint = ContentProtection.hash(
            serviceJson.encodeToString(ListSerializer(String.serializer()), fingerprintValues)
                .encodeToByteArray()
        ).joinToString("") { byte -> byte.toHexString() }
        // The signature covers the snapshot serialized while its signature is still unset, so
        // verifiers must blank the signature before checking. It is signed once per fingerprint
        // and kept pending, so a creation retried after the directory refused it commits the same
        // signed group.
        val signed = service.state.transaction(GroupCreationSigner(fingerprint, snapshot, service))
        service.directory.commit(signed)
        service.project(service.current(signed.id))
        // Once the directory has the group and it is projected, the pending creation under this
        // fingerprint is cleared, so a later creation with the same title and members signs anew.
        service.state.transaction(PendingGroupRemoval(fingerprint))
        return signed.id
    }

}
