/*
 * Lists, sends and publishes messages that a device writes to its own account, with each call
 * checked by the trust service for this device and wrapped by result. A send goes to the sync
 * journal when the account may sync history, and otherwise into the local store.
 * publishLocalHistory later journals this device's local messages that lack a winner entry.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.SelfMessage
import java.util.UUID

public class SelfMessageService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val device: DeviceId,
    private val synchronization: DeltaSyncService?,
    private val now: () -> Long,
) {
    public suspend fun list(): Result<List<SelfMessage>> = result {
        val current = trust.device(device)
        // An active device must pass requireActive, while any other status, or an unknown device,
        // needs only sync access to read.
        val access = if (current?.status == DeviceStatus.ACTIVE) trust.requireActive(device) else trust.requireSync(device)
        state.transaction { s ->
            s.selfMessages.values.filter { it.account == access.userId }.sortedWith(compareBy({ it.createdAt }, { it.id }))
        }
    }

    public suspend fun send(text: String): Result<SelfMessage> = result {
        val access = trust.requireActive(device)
        check(access.permissions.sendMessages)
        require(text.isNotBlank() && text.length <= 4_000)
        val message = SelfMessage(
            id = UUID.randomUUID().toString(),
            account = access.userId,
            author = device,
            createdAt = now(),
            text = text,
        )
        if (access.permissions.syncHistory) checkNotNull(synchronization) { "Authorized sync journal unavailable" }.recordSelfMessage(message)
        else state.transaction { s -> require(s.selfMessages.size < 10_000); s.selfMessages[message.id] = message }
        message
    }

    /**
     * Records this device's self messages that have no sync journal entry yet, once the device is authorized to sync.
     * Returns how many messages were recorded.
     */
    public suspend fun publishLocalHistory(): Result<Int> = result {
        trust.requireSync(device)
        val sync = checkNotNull(synchronization)
        val pending = state.transaction { s ->
            s.selfMessages.values.filter {
                // A message counts as published once a winner entry keyed by the delta kind and
                // message id exists.
                it.author == device && s.winners["${DeltaKind.SELF_MESSAGE}:${it.id}"] == null
            }
        }
        for (message in pending) sync.recordSelfMessage(message)
        pending.size
    }
}
