package com.daldato.shared.data

import com.daldato.shared.domain.OutboundQueueItem
import kotlinx.datetime.Instant

/**
 * Failures come back inside Result. updateAttempts records the attempt count together with the
 * next retry instant.
 */
interface OutboundQueueRepository {
    suspend fun enqueue(item: OutboundQueueItem): Result<OutboundQueueItem>
    /**
     * Takes the item due first off the queue; null when the queue is empty.
     */
    suspend fun dequeue(): Result<OutboundQueueItem?>
    suspend fun requeue(item: OutboundQueueItem): Result<OutboundQueueItem>
    suspend fun remove(id: String): Result<Unit>
    suspend fun getPending(): Result<List<OutboundQueueItem>>
    suspend fun updateAttempts(id: String, attempts: Int, nextRetryAt: Instant): Result<Unit>
}
