/*
 * Queues one receipt entry for a peer in the deletion outbox, keeping any entry already stored
 * under the same key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.services.MessageDeletionService.Request

internal class SeedReceiptControl(
    private val key: String,
    private val peer: DeviceId,
    private val request: Request,
    private val body: ByteArray,
) : (LocalServiceState) -> Unit {
    override fun invoke(store: LocalServiceState) {
        // Checking the key first makes a repeat call a no-op, so an existing entry keeps all its
        // fields.
        if (key !in store.deletionOutbox) {
            store.deletionOutbox[key] = PendingDeletionControl(
                peer = peer,
                message = request.message,
                receipt = true,
                body = body,
            )
        }
    }
}
