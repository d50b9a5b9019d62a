/*
 * Summarizes, for one message, the phase its deletion request has reached at each peer, leaving
 * out receipt entries.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.MessageId

internal class DeliveriesFor(
    private val id: MessageId,
) : (LocalServiceState) -> List<DeletionDelivery> {
    // One delivery state per peer, taking the most advanced phase seen for that peer.
    override fun invoke(store: LocalServiceState): List<DeletionDelivery> =
        store.deletionOutbox.values.filter { control ->
            !control.receipt && control.message == id
        }.groupBy { control ->
            control.peer
        }.values.map { controls ->
            when {
                // Phases rank applied, then queued, then delivered, then rejected; for example, a
                // peer with one queued and one rejected entry reports queued.
                controls.any { control ->
                    control.phase == DeletionDelivery.APPLIED
                } -> DeletionDelivery.APPLIED

                // Queued ranks above delivered here, so a peer with one queued and one delivered
                // entry reports queued.
                controls.any { control ->
                    control.phase == DeletionDelivery.QUEUED
                } -> DeletionDelivery.QUEUED

                // A peer reports rejected only when none of its entries is applied, queued or
                // delivered.
                controls.any { control ->
                    control.phase == DeletionDelivery.DELIVERED
                } -> DeletionDelivery.DELIVERED

                else -> DeletionDelivery.REJECTED
            }
        }
}
