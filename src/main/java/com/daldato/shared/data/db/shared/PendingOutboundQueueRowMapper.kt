/*
 * Wraps five non-null column values into an Outbound_queue, in the same order the outbound-queue
 * cursor mapper reads them, without changing any of them.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Outbound_queue

private object PendingOutboundQueueRowMapper : Function5<String, ByteArray, Long,
        Long, Long, Outbound_queue> {
  override fun invoke(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ): Outbound_queue = Outbound_queue(id, payload, attempts, next_retry_at, created_at)
}
