/*
 * Keeps one authenticated session alive in a background loop and routes the app's message, block,
 * self-note and call actions through whatever services that session currently provides. start
 * opens a session through the policy, installs the application services and then hands control to
 * the backend's messaging call; when that ends or fails, the per-session handles are cleared and
 * the loop retries after two seconds. Public suspend methods read the nullable service fields at
 * call time, so they fail whenever no session is open. Successful changes bump a revision counter
 * that observers watch. close is final: after it, start can no longer be called.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.SelfMessage
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

open class CommunicationRuntime(
    val backend: HttpIdentityBackend,
    val deviceId: DeviceId,
    private val database: SaatvaDatabase,
    private val scope: CoroutineScope,
    internal val protectedState: TransactionalSecureStorage,
    internal val policy: CommunicationPolicy,
    callMedia: NativeWebRtcFactory? = null,
) {
    /**
     * Caught by the loop in start, where it only resets the status to disconnected instead of
     * building a failure diagnostic, and the loop then reconnects as usual.
     */
    internal class SessionReopen : Exception("Account registry imported; reopening the authenticated session")
    /**
     * Only the change of value matters: each successful mutation adds one so collectors of
     * revision know to re-read state.
     */
    internal val changed = MutableStateFlow(0L)
    val calls: AppCallService = AppCallService(backend.callRooms(), callMedia, scope).also {
        /**
         * The preference is stored as the presence of the key, not its value, so any stored bytes
         * turn low-data calls on at construction.
         */
        if (protectedState.contains("call-low-data-v1")) it.lowData = true
    }
    /**
     * Updates both the stored marker and the live call service, so the choice applies now and
     * again after a restart.
     */
    fun setLowDataCalls(enabled: Boolean) { if (enabled) protectedState.put("call-low-data-v1", byteArrayOf(1)) else protectedState.delete("call-low-data-v1"); calls.lowData = enabled }
    protected fun markChanged() { changed.value += 1 }
    val revision: StateFlow<Long> = changed.asStateFlow()
    val groupsClient: PrivateGroupClient = CommunicationRuntimeGroupsClient(this)
    val directFiles: DirectFileClient = DirectFilesClient(this)
    val communities: CommunityClient = CommunitiesClient(this)
    val backups: BackupClient = BackupsClient(this)
    internal val selfState = MutableStateFlow<List<SelfMessage>>(emptyList())
    val selfEntries: StateFlow<List<SelfMessage>> = selfState.asStateFlow()

    /**
     * Holds policy-provided strings; after a failure it reads as the unavailable status, a colon,
     * the diagnostic and optionally a colon plus operationFailure.
     */
    internal val connectionState = MutableStateFlow(policy.disconnectedStatus)
    val status: StateFlow<String> = connectionState.asStateFlow()
    @Volatile internal var reopenRequested = false
    internal var backupAttemptAt: Long = 0
    @Volatile internal var messaging: ApplicationMessagingService? = null
    @Volatile internal var accountMessages: MultiDeviceMessagingService? = null
    @Volatile var deviceLinks: DeviceLinkExchange? = null
        internal set
    internal var historyPublishedAt: Long = 0

    @Volatile internal var synchronization: DeltaSyncService? = null

    @Volatile internal var readStates: ReadStateService? = null

    @Volatile internal var deletion: MessageDeletionService? = null

    @Volatile internal var groupMessages: GroupMessagingService? = null

    @Volatile var privateGroups: PrivateGroupApplicationService? = null
        internal set

    @Volatile var services: ApplicationServices? = null
        private set

    @Volatile var modelWorkspace: ModelWorkspace? = null
        private set

    /**
     * sendText and retryText refuse with UNAUTHORIZED for any conversation missing here; close
     * clears it.
     */
    internal val peers = ConcurrentHashMap<ConversationId, PeerEndpoint>()
    private var job: Job? = null
    @Volatile private var closed = false
    /**
     * Reset at the start of every connection attempt so only a failure from the current attempt is
     * appended to the status.
     */
    internal var operationFailure: String? = null

    fun start() {
        // Both checks throw IllegalStateException: start may run once, and never after close.
        check(!closed)
        check(job == null)
        // Keeps the authenticated session open, reconnecting two seconds after each end or failure.
        job = scope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    operationFailure = null
                    val (session, application) = policy.open(this)
                    ensureActive()
                    // close may have run while open was in progress; returning here keeps services
                    // from being installed on a closed runtime.
                    if (closed) return@launch
                    services = application
                    // close is the only place here that resets modelWorkspace, so it is created
                    // for the first session and reused across reconnects.
                    if (modelWorkspace == null) modelWorkspace = application.models(backend)
                    selfState.value = application.selfMessages().list().getOrThrow()
                    // getOrThrow turns a failed result into an exception for the handlers below;
                    // the finally block and the two-second delay run whether this ends normally or
                    // not.
                    backend.messaging(messagingSession(application, this@CommunicationRuntime, this, session)).getOrThrow()
                } catch (cancellation: CancellationException) { throw cancellation }
                catch (reopen: SessionReopen) { connectionState.value = policy.disconnectedStatus }
                catch (failure: Exception) {
                    val transport = failure as? CommunicationsException
                    val application = failure as? ApplicationServiceException
                    // Example: an IllegalStateException whose first stack frame in a com.daldato
                    // class is a method named open gives the diagnostic
                    // IllegalStateException:open.
                    val diagnostic = when {
                        transport != null -> transport.reason.name + (backend.developmentNetworkFailureType?.let { ":$it" } ?: "")
                        application != null -> application.failure.name
                        else -> failure.javaClass.simpleName + ":" + (failure.stackTrace.firstOrNull { it.className.startsWith("com.daldato.") }?.methodName ?: "unknown")
                    }
                    connectionState.value = policy.unavailableStatus + ":" + diagnostic + operationFailure?.let { ":$it" }.orEmpty()
                }
                finally {
                    // Only these session handles are cleared between attempts; synchronization,
                    // deletion, groupMessages, privateGroups and services keep their old values
                    // until the next session replaces them or close runs.
                    messaging = null
                    accountMessages = null
                    deviceLinks = null
                    readStates = null
                    calls.detach()
                }
                // Also runs after a session ends without error, so every reconnect waits two
                // seconds.
                delay(2_000)
            }
        }
    }

    fun close() {
        // Set before cancelling so a loop already past open sees it at the closed check and stops.
        closed = true
        job?.cancel()
        job = null
        detachRuntimeFromSession()
        peers.clear()
        selfState.value = emptyList()
        connectionState.value = policy.disconnectedStatus
    }

    private fun detachRuntimeFromSession() {
        calls.detach()
        messaging = null
        accountMessages = null
        deviceLinks = null
        synchronization = null
        readStates = null
        deletion = null
        groupMessages = null
        privateGroups = null
        services = null
        modelWorkspace = null
    }

    fun ownDevices(): Set<DeviceId> {
        // Without services, or when this device is unknown to trust, the result is just this
        // device.
        val application = services ?: return setOf(deviceId)
        val userId = application.trust.device(deviceId)?.userId ?: return setOf(deviceId)
        // Collects every trusted device of the same user; this device is added even if trust omits
        // it.
        return application.trust.devices().filter { it.userId == userId }.map { it.deviceId }.toSet() + deviceId
    }

    fun visible(messages: List<Message>): List<Message> {
        // Hides the extra copies the multi-device service reports; without that service or a
        // duplicate set the list is returned unchanged.
        val messaging = accountMessages ?: return messages
        val duplicates = messaging.duplicateCopies() ?: return messages
        return messages.filterNot { it.messageId in duplicates }
    }

    suspend fun deleteMessage(id: MessageId, scope: DeleteScope): Result<Unit> = result {
        val service = deletion ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        service.delete(id, scope).getOrThrow()
        // Skipped when delete fails, because getOrThrow throws first.
        changed.value += 1
    }

    suspend fun deletionDeliveries(id: MessageId): Result<List<DeletionDelivery>> = result {
        (deletion ?: error("Required value was null.")).deliveries(id)
    }

    suspend fun sendSelf(text: String): Result<Unit> = result {
        val application = services ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        // synchronization may be null here; the list is reloaded afterwards so selfEntries shows
        // the new note.
        application.selfMessages(synchronization).send(text).getOrThrow()
        selfState.value = application.selfMessages().list().getOrThrow()
        changed.value += 1
    }

    suspend fun setBlocked(target: UserId, blocked: Boolean): Result<Unit> = result {
        val application = services ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        val owner = application.trust.requireActive(deviceId).userId
        // Both require calls throw IllegalArgumentException: a user cannot block themselves, and
        // only an existing contact owned by this user can be blocked.
        require(owner != target)
        require(application.repositories.getAllContacts().getOrThrow().any { it.contactUserId == target && it.ownerUserId == owner })
        // Devices with the syncHistory permission record the block through the sync service, which
        // must be present; other devices change privacy directly.
        if (application.trust.requireActive(deviceId).permissions.syncHistory) (synchronization ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)).recordBlock(target, blocked) else if (blocked) application.privacy.block(deviceId, target) else application.privacy.unblock(deviceId, target)
        changed.value += 1
    }

    suspend fun sendText(conversation: ConversationId, text: String, quiet: Boolean = false, replyTo: MessageId? = null): Result<Message> = result {
        val application = services ?: error("Required value was null.")
        val conversationRow = application.repositories.getById(conversation).getOrThrow()
        val stored: Message
        // A conversation that is not found has no type and takes the direct path.
        if (conversationRow?.type == ConversationType.GROUP) {
            require(!quiet) { "Quiet group notifications unavailable" }
            val groups = groupMessages ?: error("Required value was null.")
            val id = groups.send(conversation.value, text, replyTo = replyTo?.value).getOrThrow()
            changed.value += 1
            stored = application.repositories.getById(MessageId(id)).getOrThrow() ?: error("Required value was null.")
        } else {
            require(replyTo == null) { "Authenticated direct replies unavailable" }
            val peer = peers[conversation] ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
            val messages = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
            val multiDeviceMessaging = accountMessages
            // A single-device session sends to the peer's device; a multi-device session sends one
            // copy per device and keeps only the result for the copy the service names canonical,
            // failing with UNAUTHORIZED when it names none.
            val identifier = if (multiDeviceMessaging == null) messages.send(peer.deviceId, conversation, text, quiet = quiet).getOrThrow() else {
                val copies = multiDeviceMessaging.send(peer.userId, conversation, text, quiet = quiet).getOrThrow()
                (multiDeviceMessaging.canonical(copies.keys, peer.userId)?.let { copies[it] } ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)).getOrThrow()
            }
            // Bumped before the read-back, so observers are notified even if reading the stored
            // message fails.
            changed.value += 1
            stored = messages.message(identifier).getOrThrow() ?: error("Required value was null.")
        }
        project(stored).getOrThrow()
    }

    suspend fun retryText(id: MessageId): Result<Message> = result {
        val messages = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
        val message = messages.message(id).getOrThrow() ?: error("Required value was null.")
        // Only messages this device sent and that are not deleted can be retried.
        require(message.senderDeviceId == deviceId && message.deletedAt == null)
        if (peers[message.conversationId] == null) throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        // The recipient is taken from the stored envelope, and the plaintext is read back so the
        // retry resends the same text under the same id.
        val recipient = EncryptedEnvelope.decode(message.envelope).recipient
        messages.retry(recipient, message.conversationId, messages.read(id).getOrThrow(), id).getOrThrow()
        changed.value += 1
        project(messages.message(id).getOrThrow() ?: error("Required value was null.")).getOrThrow()
    }

    /** Marks a received 1:1 message read and, when read receipts are on, tells its sender. */
    suspend fun markRead(id: MessageId): Result<Unit> = result {
        (readStates ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)).markRead(id).getOrThrow()
        // Bumped only after markRead succeeds.
        changed.value += 1
    }

    suspend fun isQuiet(id: MessageId): Result<Boolean> = result {
        (messaging ?: error("Required value was null.")).isQuiet(id).getOrThrow()
    }

    suspend fun project(message: Message): Result<Message> = result {
        val conversation = services?.repositories?.getById(message.conversationId)?.getOrNull()
        if (conversation?.type == ConversationType.GROUP) {
            // A deleted group message keeps its metadata but shows no text.
            if (message.deletedAt != null) return@result message.copy(plaintextCache = null)
            val content = (groupMessages ?: error("Required value was null.")).read(message.messageId.value).getOrThrow()
            val displayed = if (content.kind == GroupContentKind.ATTACHMENT) {
                // The text after the prefix is decoded as an attachment reference; a decode
                // failure here fails the whole projection, unlike the direct path.
                val reference = decode<AttachmentReference>(content.text.removePrefix("saatva-attachment-v1:").encodeToByteArray())
                // The finally block zeroes the attachment key once the label is built, even if
                // building it throws.
                try { "Attachment: ${reference.displayName ?: "File"}" } finally { reference.key.fill(0) }
            } else content.text
            // Inverts the reaction map so each value lists the keys that chose it, e.g. {a: x, b:
            // x, c: y} becomes {x: [a, b], y: [c]}.
            return@result message.copy(plaintextCache = PlaintextCache(displayed, emptyList(), "memory-only"), reactions = content.reactions.entries.groupBy({ it.value }, { it.key }))
        }
        val messages = messaging ?: throw ApplicationServiceException(ApplicationFailure.TRANSPORT)
        val text = messages.read(message.messageId).getOrThrow()
        // A direct attachment that will not decode shows as plain Attachment instead of failing.
        val displayed = if (!text.startsWith("saatva-attachment-v1:")) text else runCatching { decode<AttachmentReference>(text.removePrefix("saatva-attachment-v1:").encodeToByteArray()) }.fold(
            onSuccess = { reference -> try { "Attachment: ${reference.displayName ?: "File"}" } finally { reference.key.fill(0) } },
            onFailure = { "Attachment" },
        )
        // The rebuilt cache carries only the display text with an empty second field and the
        // memory-only marker.
        message.copy(plaintextCache = PlaintextCache(displayed, emptyList(), "memory-only"))
    }

}
