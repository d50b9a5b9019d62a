/*
 * Stores one outbound payload with its attempt count and retry time; toString prints the payload
 * bytes through contentToString rather than as an array reference.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class OutboundQueueItem(
    val id: String,
    val payload: ByteArray,
    val attempts: Int,
    val nextRetryAt: Instant,
    val createdAt: Instant,
) {
    override fun toString(): String =
        "OutboundQueueItem(id=$id, payload=${payload.contentToString()}, attempts=$attempts, nextRetryAt=$nextRetryAt, createdAt=$createdAt)"
}
