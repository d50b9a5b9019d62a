/*
 * Sends one logical message to every device of the recipient that may receive it, and to the
 * sender's other sync-enabled devices, giving each device its own message id derived from the
 * logical id. sendInternal hashes the content and builds or reuses a stored fanout plan keyed by
 * the logical id inside a state transaction. It then sends to each device in the plan and collects
 * one result per device. A retry with the same id and content reuses the plan, so every device
 * keeps its message id. The attachment variants compare the uploaded reference with the given one
 * before sending it as text, and duplicateCopies reads the same stored plans.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString

class MultiDeviceMessagingService(
    private val messaging: ApplicationMessagingService,
    private val trust: DeviceTrustService,
    private val state: LocalServiceStore,
) {

    /**
     * The empty callback means no attachment is bound before each device send, and logicalId must
     * already be in canonical UUID form or sendInternal rejects it.
     */
    suspend fun send(
        target: UserId,
        conversation: ConversationId,
        text: String,
        logicalId: String = UUID.randomUUID().toString(),
        quiet: Boolean = false,
    ): Result<Map<DeviceId, Result<MessageId>>> =
        sendInternal(target, conversation, text, logicalId, quiet) { }

    /** Uploads the attachment, checks the stored reference matches [reference] and sends that reference as the message text. */
    suspend fun sendAttachment(
        attachments: AttachmentService,
        reference: AttachmentReference,
        target: UserId,
        conversation: ConversationId,
        logicalId: String = UUID.randomUUID().toString(),
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        // The reference returned by the upload must serialize to exactly the same bytes as the
        // caller's reference, or the require below fails and no device receives anything.
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val authenticated = serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray()
        val current = serviceJson.encodeToString(AttachmentReference.serializer(), uploaded).encodeToByteArray()
        try {
            // MessageDigest.isEqual compares the two encodings byte for byte, and any difference,
            // including a different length, fails the require.
            require(MessageDigest.isEqual(authenticated, current))
            sendInternal(
                target,
                conversation,
                "saatva-attachment-v1:" + authenticated.decodeToString(),
                logicalId,
                false,
            ) { messageId -> attachments.bind(messageId, reference.id) }.getOrThrow()
        } finally {
            // Both buffers are zeroed in finally, so they are cleared whether the send succeeded
            // or threw.
            authenticated.fill(0)
            current.fill(0)
        }
    }

    suspend fun sendAttachment(
        attachments: ChunkedAttachmentService,
        reference: ChunkedAttachmentReference,
        target: UserId,
        conversation: ConversationId,
        logicalId: String = UUID.randomUUID().toString(),
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val authenticated = serviceJson.encodeToString(ChunkedAttachmentReference.serializer(), reference).encodeToByteArray()
        val current = serviceJson.encodeToString(ChunkedAttachmentReference.serializer(), uploaded).encodeToByteArray()
        try {
            // This path caps the serialized reference at 60000 bytes before comparing, and the v1
            // path has no such cap.
            require(authenticated.size <= 60000)
            require(MessageDigest.isEqual(authenticated, current))
            // The bind callback receives the string value of each device's message id and runs
            // once per device, just before that device's send.
            sendInternal(
                target,
                conversation,
                "saatva-attachment-v2:" + authenticated.decodeToString(),
                logicalId,
                false,
            ) { messageId -> attachments.bind(messageId.value, reference.id) }.getOrThrow()
        } finally {
            authenticated.fill(0)
            current.fill(0)
        }
    }

    /** The candidate device of [target] with the smallest id, or null if none belongs to it. */
    fun canonical(devices: Collection<DeviceId>, target: UserId): DeviceId? =
        devices
            .filter { trust.device(it)?.userId == target }
            .minByOrNull { it.value }

    /** Message ids of this device's fanout copies other than the canonical delivery of each plan. */
    fun duplicateCopies(): Set<MessageId> {
        // Only plans authored by this device are read, and they are copied into a list inside the
        // transaction, so canonical's trust lookups run outside it.
        val plans = state.transaction { s ->
            s.encryptedFanout.values
                .filter { it.author == trust.localDevice }
                .toList()
        }
        return plans
            .flatMap { plan ->
                val keep = canonical(plan.deliveries.keys, plan.target)
                // If no delivery device currently belongs to the target, keep is null and every
                // delivery counts as a duplicate.
                plan.deliveries.filterKeys { it != keep }.values
            }
            .toSet()
    }

    private suspend fun sendInternal(
        targetUser: UserId,
        conversationId: ConversationId,
        plaintext: String,
        logicalMessageId: String,
        silent: Boolean,
        bindAttachment: (MessageId) -> Unit,
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        // Parsing and re-stringifying rejects any id not already in lowercase hyphenated form, so
        // an uppercase copy of a valid UUID fails the equality check below.
        val normalizedId = UUID.fromString(logicalMessageId).toString()
        require(normalizedId == logicalMessageId && plaintext.isNotBlank())
        val localDevice = trust.requireActive(trust.localDevice)
        require(localDevice.permissions.sendMessages && targetUser != localDevice.userId)
        // Target, conversation, text and the silent flag are encoded together as a JSON list, so
        // the hash changes if any of the four changes.
        val canonical =
            serviceJson.encodeToString(listOf(targetUser.value, conversationId.value, plaintext, silent.toString())).encodeToByteArray()
        val hash =
            try {
                ContentProtection.hash(canonical)
            } finally {
                canonical.fill(0)
            }
        // These device lists are computed before the transaction but are used only when no plan is
        // stored yet for this id.
        val targetDevices = trust.devices().filter { it.userId == targetUser && trust.canReceive(it.deviceId) }
        val syncDevices =
            if (localDevice.permissions.syncHistory) {
                trust.devices().filter {
                    it.userId == localDevice.userId && it.deviceId != localDevice.deviceId &&
                        it.permissions.syncHistory && trust.canReceive(it.deviceId)
                }
            } else {
                emptyList()
            }
        // A stored plan is reused only if its author, target, conversation and content hash all
        // match, and any mismatch fails the whole send. A new plan needs at least one recipient
        // device and fewer than 10000 stored plans.
        val plan =
            state.transaction { s ->
                s.encryptedFanout[normalizedId]?.also { existing ->
                    require(
                        existing.author == localDevice.deviceId &&
                            existing.target == targetUser &&
                            existing.conversation == conversationId &&
                            MessageDigest.isEqual(existing.contentHash, hash),
                    )
                } ?: run {
                    require(targetDevices.isNotEmpty()) { "No authorized recipient device" }
                    require(s.encryptedFanout.size < 10000)
                    // Each id is a name-based UUID of the logical id and the device id, so a retry
                    // gives every device the same message id.
                    val deliveries =
                        (targetDevices + syncDevices).associate { device ->
                            device.deviceId to MessageId(UUID.nameUUIDFromBytes(
                                    "saatva-fanout-v1:$normalizedId:${device.deviceId.value}".encodeToByteArray(),
                                ).toString())
                        }
                    EncryptedFanoutPlan(
                        localDevice.deviceId,
                        targetUser,
                        conversationId,
                        hash,
                        deliveries,
                    ).also { s.encryptedFanout[normalizedId] = it }
                }
            }
        // Authorization is checked again for each device at send time, so a device that has lost
        // receive or sync rights since the plan was stored gets a failure result. That failure
        // does not stop the sends to the other devices.
        plan.deliveries.mapValues { (deviceId, messageId) ->
            try {
                val device = checkNotNull(trust.device(deviceId))
                require(trust.canReceive(deviceId) &&
                    (device.userId == targetUser ||
                        device.userId == localDevice.userId &&
                        trust.requireSync(localDevice.deviceId).permissions.syncHistory &&
                        trust.requireSync(deviceId).permissions.syncHistory))
                bindAttachment(messageId)
                messaging.send(deviceId, conversationId, plaintext, messageId, silent)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure for this device is reported as unauthorized.
                Result.failure<MessageId>(ApplicationServiceException(ApplicationFailure.UNAUTHORIZED))
            }
        }
    }
}
