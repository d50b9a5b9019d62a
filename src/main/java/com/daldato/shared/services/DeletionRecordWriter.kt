/*
 * Writes a local deletion and its outgoing control entries to the store together, after confirming
 * this device is active.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.MessageDeletion

internal class DeletionRecordWriter(
    private val service: MessageDeletionService,
    private val record: MessageDeletion,
    private val controls: List<Pair<String, PendingDeletionControl>>,
) : (LocalServiceState) -> Unit {
    override fun invoke(store: LocalServiceState) {
        // Only an active local device may record a deletion.
        check(store.devices[service.crypto.deviceId.value]?.status == DeviceStatus.ACTIVE)
        // The device check runs first, so a failed check writes neither the record nor any
        // control.
        mergeDeletion(store, record)
        // A control whose key already exists in the outbox is overwritten.
        controls.forEach { (key, control) -> store.deletionOutbox[key] = control }
    }
}
