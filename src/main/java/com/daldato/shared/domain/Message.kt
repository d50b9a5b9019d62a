/*
 * Defines one serializable message record that holds an opaque byte envelope alongside its
 * timestamps, status, reply, edit, deletion and reaction data.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Each of the three Instant fields is written as ISO-8601 text through the kotlinx-datetime
 * serializer, and deletedAt may be null.
 */
@Serializable
data class Message(
    val messageId: MessageId,
    val conversationId: ConversationId,
    val senderDeviceId: DeviceId,
    @Serializable(with = InstantIso8601Serializer::class)
    val sentAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val receivedAt: Instant,
    val envelope: ByteArray,
    val plaintextCache: PlaintextCache?,
    val type: MessageType,
    val status: MessageStatus,
    val replyTo: MessageId?,
    val editRevision: Int,
    val disappearingTimerSeconds: Int?,
    @Serializable(with = InstantIso8601Serializer::class)
    val deletedAt: Instant?,
    val deletedScope: DeleteScope?,
    val synced: Boolean,
    val reactions: Map<String, List<DeviceId>>,
    val metadata: MessageMetadata,
)
