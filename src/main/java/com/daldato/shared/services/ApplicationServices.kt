/*
 * Builds the application's shared services once and then hands out per-feature services on demand.
 * The companion's open checks that the storages are distinct instances and binds the local service
 * store to one account. A revoked device is wiped and refused, and every stored identity must be
 * live and readable. Only then does it create the Signal provider, device trust, identity
 * lifecycle, privacy, expiry and repositories. Each factory method then builds a new service from
 * those shared objects, the database, the service store and the clock, plus whatever transport,
 * directory or storage the caller passes in.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.SecureIdentityPersistence
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedMessageRepository
import com.daldato.shared.messaging.EncryptedTransport

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The constructor is private, so instances come only from open, after the storage, revocation and
 * identity checks have passed.
 */
class ApplicationServices private constructor(
    val crypto: LibSignalMessagingProvider,
    val trust: DeviceTrustService,
    val identities: IdentityLifecycleService,
    val privacy: PrivacyService,
    val expiry: MessageExpiryService,
    val repositories: RepositoriesImpl,
    private val database: SaatvaDatabase,
    private val state: LocalServiceStore,
    private val now: () -> Long,
) {
    // Default for the verifyOnEstablish parameter of [messaging]; only
    // settable from inside the library.
    @Volatile
    var verifyPeersOnEstablish: Boolean = true
        internal set
    /**
     * Each call builds a new service; synchronization may be null, and it is passed through
     * unchanged.
     */
    fun selfMessages(
        synchronization: DeltaSyncService? = null,
    ): SelfMessageService =
        SelfMessageService(state, trust, crypto.deviceId, synchronization, now)
    // Group deletions are checked and routed through a group messaging
    // service built from the directory; without a directory, group
    // deletions are refused.
    fun deletions(
        transport: EncryptedTransport,
        directory: GroupDirectory? = null,
    ): MessageDeletionService {
        // groups(...) creates a separate group messaging service for this deletion service, and
        // the three group lambdas below all use that same instance or its absence.
        val group = directory?.let { groups(transport, it) }
        // With no directory, the permission check answers false, context setup throws
        // SecurityException and the recipient list is empty, so a group deletion never reaches the
        // transport.
        return MessageDeletionService(
            database,
            repositories,
            state,
            crypto,
            trust,
            privacy,
            transport,
            now,
            groupPermission = { conversation, actor, original ->
                group?.mayDelete(conversation, actor, original) ?: false
            },
            ensureGroupContext = { conversation, actor, original ->
                (group ?: throw SecurityException("Group directory unavailable"))
                    .ensureDeletionContext(conversation, actor, original)
            },
            groupRecipients = { group?.deletionRecipients(it) ?: emptyList() },
        )
    }
    fun models(
        backend: GovernedModelBackend,
    ): ModelWorkspace = GovernedModelWorkspace(state, trust, crypto.deviceId, backend)
    /**
     * Wraps a new messaging service that uses the default holdUnknownSenders false and the current
     * verifyPeersOnEstablish value.
     */
    fun accountMessaging(transport: EncryptedTransport): MultiDeviceMessagingService =
        MultiDeviceMessagingService(messaging(transport), trust, state)
    /**
     * The caller supplies the group service, spool and change signals; trust, repositories and the
     * service store come from this instance.
     */
    fun privateGroups(
        groups: GroupMessagingService,
        backend: PrivateGroupBackend,
        spool: TransactionalSecureStorage,
        changes: Flow<Long>,
        changed: () -> Unit,
    ): PrivateGroupApplicationService =
        PrivateGroupApplicationService(groups, backend, trust, repositories, state, spool, changes, changed)
    // Records a discovered peer account; the user id must be a canonical UUID.
    internal fun provisionDiscoveredPeer(user: UserId, now: Long) {
        // The id must survive a round trip through UUID unchanged:
        // "123E4567-E89B-12D3-A456-426614174000" parses, but toString yields lowercase hex, so
        // require fails; text that does not parse at all throws from fromString.
        require(UUID.fromString(user.value).toString() == user.value)
        // Both timestamp arguments receive the same now, and the language is stored as the ordinal
        // of ENG.
        database.saatvaDatabaseQueries.provisionVerifiedAccount(
            user.value, "discovered-peer:${user.value}", now, now,
            LanguageCode.ENG.ordinal.toLong(),
        )
    }

    /**
     * verifyOnEstablish's default is evaluated at each call, so a change to verifyPeersOnEstablish
     * affects only services built afterwards.
     */
    fun messaging(
        transport: EncryptedTransport,
        holdUnknownSenders: Boolean = false,
        verifyOnEstablish: Boolean = verifyPeersOnEstablish,
    ): ApplicationMessagingService =
        ApplicationMessagingService(
            crypto,
            transport,
            EncryptedMessageRepository(database),
            repositories,
            trust,
            privacy,
            expiry,
            state,
            // Whether this device is one of the conversation's participant
            // devices for its own account.
            { conversationId ->
                val own = trust.requireActive(crypto.deviceId).userId
                // The participant devices are listed for this device's own account only, so a
                // device counts only if it is registered under that account in the conversation.
                val senders = database.saatvaDatabaseQueries
                    .selectConversationParticipantDevices(conversationId.value, own.value)
                    .executeAsList()
                // Device ids are compared by their string value as stored in the database.
                senders.any { it.device_id == crypto.deviceId.value }
            },
            holdUnknownSenders = holdUnknownSenders,
            verifyOnEstablish = verifyOnEstablish,
            // True only for a known 1:1 conversation in which both this
            // device and the sender are listed as participant devices of
            // their respective accounts.
            { conversationId, sender ->
                val q = database.saatvaDatabaseQueries
                // A missing conversation yields null, which makes the whole check false.
                val current = q.selectConversationById(conversationId.value)
                    .executeAsOneOrNull()
                // Either device being unknown to trust leaves its owner null and the result false.
                val senderOwner = trust.device(sender)?.userId
                val recipientOwner = trust.device(crypto.deviceId)?.userId
                // && short-circuits, so the participant-device queries run only after the
                // conversation exists, is 1:1, and both owners are known.
                current != null &&
                    current.type == ConversationType.ONE_TO_ONE.ordinal.toLong() &&
                    senderOwner != null &&
                    recipientOwner != null &&
                    listOf(
                        crypto.deviceId to recipientOwner,
                        sender to senderOwner,
                    ).all { (device, user) ->
                        q.selectConversationParticipantDevices(conversationId.value, user.value)
                            .executeAsList().any { it.device_id == device.value }
                    }
            },
        )
    /**
     * The provisioning lambda reads now() when a peer is discovered, not when this service is
     * built.
     */
    fun synchronization(transport: EncryptedTransport): DeltaSyncService =
        DeltaSyncService(
            crypto,
            transport,
            state,
            trust,
            privacy,
            repositories,
            expiry,
            now,
            // Whether the account is already known locally.
            { user ->
                database.saatvaDatabaseQueries.selectAccountSettings(user.value)
                    .executeAsOneOrNull() != null
            },
            { provisionDiscoveredPeer(it, now()) },
            // Applies a remote deletion to local state.
            { deletion -> projectDeletion(database, state, crypto, deletion) },
        )
    /**
     * A new signalling service built on the shared crypto, trust, privacy and store.
     */
    fun signalling(transport: EncryptedTransport): CallSignallingService =
        CallSignallingService(crypto, transport, state, trust, privacy, now)
    /**
     * Gets its own messaging service with default options, not one shared with other callers.
     */
    fun readStates(transport: EncryptedTransport): ReadStateService =
        ReadStateService(
            crypto,
            transport,
            trust,
            privacy,
            repositories,
            expiry,
            messaging(transport),
        )
    /**
     * Each call builds a new group service; deletions, and callers of privateGroups and
     * communities, may hold different instances for the same directory.
     */
    fun groups(
        transport: EncryptedTransport,
        directory: GroupDirectory,
    ): GroupMessagingService =
        GroupMessagingService(crypto, transport, trust, privacy, state, directory, repositories, now, expiry)
    /**
     * The directory here is a store supplied by the caller; the constructor's own state is not
     * passed to CommunityService.
     */
    fun communities(
        directory: LocalServiceStore,
        groups: GroupMessagingService,
    ): CommunityService = CommunityService(directory, trust, crypto, groups, now)
    /**
     * Whole-file attachments keep their records in the shared service store and stage data in the
     * caller's spool.
     */
    fun attachments(
        blobs: EncryptedAttachmentStore,
        spool: TransactionalSecureStorage,
    ): AttachmentService = AttachmentService(blobs, spool, state)
    /**
     * Same inputs as attachments, for the chunked variant.
     */
    fun chunkedAttachments(
        blobs: EncryptedAttachmentStore,
        spool: TransactionalSecureStorage,
    ): ChunkedAttachmentService = ChunkedAttachmentService(blobs, spool, state)
    /**
     * Retention works over the same blob store, spool and service store as the attachment
     * services.
     */
    fun attachmentRetention(
        blobs: EncryptedAttachmentStore,
        spool: TransactionalSecureStorage,
    ): AttachmentRetentionService = AttachmentRetentionService(blobs, spool, state)
    /**
     * Sends through a new messaging service built from the transport.
     */
    fun chunkedAttachmentMessages(
        attachments: ChunkedAttachmentService,
        transport: EncryptedTransport,
    ): ChunkedAttachmentMessagingService =
        ChunkedAttachmentMessagingService(attachments, messaging(transport))
    /**
     * Pairs the given attachment service with a new messaging service.
     */
    fun attachmentMessages(
        attachments: AttachmentService,
        transport: EncryptedTransport,
    ): AttachmentMessagingService =
        AttachmentMessagingService(attachments, messaging(transport))
    /**
     * Builds a chain: attachmentMessages, which in turn builds its own messaging service.
     */
    fun voiceMessages(
        attachments: AttachmentService,
        transport: EncryptedTransport,
    ): VoiceMessageService =
        VoiceMessageService(attachments, attachmentMessages(attachments, transport))
    /**
     * The trailing lambda hands BackupService a way to run the shared expiry cleanup.
     */
    fun backups(blobs: EncryptedBackupBlobStore): BackupService =
        BackupService(database, repositories, state, crypto, trust, blobs, now) {
            expiry.cleanup()
        }
    /**
     * groups and communities are optional and passed through as given, including null.
     */
    fun search(
        transport: EncryptedTransport,
        groups: GroupDirectory? = null,
        communities: LocalServiceStore? = null,
    ): PrivateSearchService =
        PrivateSearchService(state, repositories, trust, expiry, messaging(transport), groups, communities)
    /**
     * The local processor, enhanced proxy and group service are optional, and null is forwarded
     * unchanged.
     */
    fun cognitive(
        transport: EncryptedTransport,
        local: OnDeviceCognitiveProcessor? = null,
        enhanced: EnhancedPrivacyProxy? = null,
        groups: GroupMessagingService? = null,
    ): CognitiveApplicationService =
        CognitiveApplicationService(
            state,
            trust,
            repositories,
            messaging(transport),
            expiry,
            now,
            local = local,
            enhanced = enhanced,
            groups = groups,
        )
    /**
     * The assistant reuses the caller's cognitive and search services but gets a new messaging
     * service.
     */
    fun assistant(
        transport: EncryptedTransport,
        cognitive: CognitiveApplicationService,
        search: PrivateSearchService,
    ): SaatvaAssistantService =
        SaatvaAssistantService(state, cognitive, search, messaging(transport), trust, now)
    /**
     * Recordings are sent through attachmentMessages, which builds its own messaging service;
     * capture may be null.
     */
    fun recordings(
        transport: EncryptedTransport,
        attachments: AttachmentService,
        capture: AuthorizedRecordingCapture? = null,
    ): CallRecordingService =
        CallRecordingService(
            state,
            trust,
            crypto,
            attachments,
            attachmentMessages(attachments, transport),
            now,
            capture,
        )
    /**
     * A null provider is forwarded unchanged.
     */
    fun payments(
        provider: Phase1PaymentProvider? = null,
    ): PaymentService = PaymentService(state, trust, provider, now)
    // `submit` receives the peer and the outbound wire bytes for transmission.
    fun media(
        transport: EncryptedTransport,
        factory: NativeWebRtcFactory? = null,
        servers: List<IceServer> = emptyList(),
        submit: (suspend (peer: String, wire: ByteArray) -> Unit)? = null,
    ): WebRtcMediaService =
        WebRtcMediaService(crypto, transport, trust, privacy, state, factory, servers, now, submit)

    /**
     * Unlike media, factory, servers and submit have no defaults, and currentRoom is passed as a
     * function rather than a fixed room.
     */
    fun groupMedia(
        transport: EncryptedTransport,
        factory: NativeWebRtcFactory?,
        servers: List<IceServer>,
        currentRoom: () -> GroupCallRoom,
        submit: suspend (peerDevice: String, wireBytes: ByteArray) -> Unit,
    ): GroupWebRtcMediaService =
        GroupWebRtcMediaService(
            crypto, transport, trust, privacy, state, factory, servers, now, currentRoom, submit,
        )
    /**
     * Uses the database, store and trust together with the caller's recovery service.
     */
    fun securityOperations(
        recovery: RetentionRecoveryService,
    ): SecurityOperationsService =
        SecurityOperationsService(database, state, trust, recovery)
    /**
     * Linking gets a DeltaSyncService of its own, built from the same transport.
     */
    fun linking(transport: EncryptedTransport): DeviceLinkingService =
        DeviceLinkingService(trust, crypto, transport, synchronization(transport))
    /**
     * The configuration mode defaults to PRODUCTION unless the caller passes another.
     */
    fun onboarding(
        documents: LegalDocumentSource,
        identity: IdentityOnboardingBackend? = null,
        configurationMode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
    ): OnboardingService =
        OnboardingService(database, trust, crypto, documents, identity, now, configurationMode)
    // Imports a peer's signed device registry, stores that account's devices
    // and sets the account's device list in every existing 1:1 conversation
    // with it to the devices that can receive.
    suspend fun applyRecipientRegistry(
        primary: DeviceId,
        signed: SignedDeviceRegistry,
    ): Result<Unit> = result {
        // The import runs first, so the primary device is known to trust before its owner is
        // looked up.
        trust.importPeerRegistry(crypto.deviceId, primary, signed)
        // If the primary is still unknown after the import, checkNotNull throws and ends the block
        // before any repository write.
        val account = checkNotNull(trust.device(primary)).userId
        // All of the account's trusted devices are kept, including any that cannot receive; the
        // receive filter applies only to conversation participants below.
        val sealed = trust.devices().filter { it.userId == account }
        // Upsert per device: insert when getById finds nothing, otherwise update, and the first
        // failing getOrThrow ends the block.
        sealed.forEach { d -> if (repositories.getById(d.deviceId).getOrThrow() == null) repositories.insert(d).getOrThrow() else repositories.update(d).getOrThrow() }
        // Only this account's participant entry changes; if it has devices d1 and d2 and only d1
        // can receive, its deviceIds become [d1], and other participants stay as they were.
        repositories.getAll().getOrThrow()
            .filter { it.type == ConversationType.ONE_TO_ONE && it.participants.any { s -> s.userId == account } }
            .forEach { conversation ->
                repositories.update(conversation.copy(participants = conversation.participants.map { s ->
                    if (s.userId != account) s
                    else s.copy(deviceIds = sealed.filter { trust.canReceive(it.deviceId) }.map { it.deviceId })
                })).getOrThrow()
            }
    }
    /**
     * open is the only way to obtain ApplicationServices; every failure inside it becomes a failed
     * Result through runCatching.
     */
    companion object {
        // Fails if the device is revoked or any identity is not live; a
        // revoked device is wiped first.
        fun open(
            database: SaatvaDatabase,
            scope: CoroutineScope,
            device: DeviceId,
            account: UserId,
            nativeStorage: TransactionalSecureStorage,
            keyStorage: SecureStorage,
            serviceStorage: TransactionalSecureStorage,
            referenceStorage: SecureStorage? = null,
            backupBlobs: EncryptedBackupBlobStore? = null,
            now: () -> Long = { System.currentTimeMillis() },
        ): Result<ApplicationServices> = runCatching {
            // The check compares instances by reference, so the service storage must be a
            // different object from each of the other storages; a null referenceStorage always
            // passes.
            require(
                serviceStorage !== nativeStorage && serviceStorage !== keyStorage &&
                    serviceStorage !== referenceStorage,
            )
            // The service store sits on its own storage, which the wipe below does not clear; only
            // this device's private data in it is erased.
            val state = LocalServiceStore(serviceStorage)
            // Identity persistence reads refs from the database and key material from keyStorage.
            val identities = SecureIdentityPersistence(database, keyStorage)
            // Erases the native Signal state, identities, keys, references
            // and this device's private service data.
            val wipe: () -> Unit = {
                nativeStorage.put(
                    "signal-initialized-v1",
                    byteArrayOf(2),
                )
                nativeStorage.delete("signal-state-v1")
                identities.wipe().getOrThrow()
                keyStorage.clear()
                referenceStorage?.clear()
                state.erasePrivateData(device)
            }
            // Binds the service store to this account and reports whether
            // this device is revoked.
            val disowned =
                state.transaction { s ->
                    if (s.account != null && s.account != account.value) {
                        // Throwing inside the transaction stops open before the account field is
                        // changed, so one store never serves two accounts.
                        throw IllegalArgumentException(
                            "Protected account namespace mismatch",
                        )
                    }
                    // The first open binds the account; later opens for the same account leave it
                    // as it is.
                    s.account = account.value
                    // A device with no record in the store gives null, which counts as not
                    // revoked.
                    val known = s.devices[device.value]
                    known?.status == DeviceStatus.REVOKED
                }
            // The wipe runs after the transaction has returned, and then error throws so that open
            // fails.
            if (disowned) {
                wipe()
                error("Device revoked; explicit reenrollment required")
            }
            // Legacy identities are migrated before the refs are checked, so migrated entries are
            // checked too.
            identities.migrateLegacy()
                .getOrThrow()
            // Every identity must be live and readable; the read copy is
            // zeroed right away.
            database.saatvaDatabaseQueries.selectAllIdentityRefs()
                .executeAsList()
                .forEach {
                    // A single ref that is not LIVE makes the whole open fail.
                    if (it.status != "LIVE") {
                        error("Identity wiped; explicit reenrollment required")
                    }
                    // A null read is skipped; a failed read throws, so every identity must also be
                    // readable.
                    identities.read(it.purpose).getOrThrow()?.fill(0)
                }
            // Crypto is built only after all checks pass, and trust receives wipe so it can erase
            // this device later.
            val crypto = LibSignalMessagingProvider(device, nativeStorage)
            val trust = DeviceTrustService(device, state, crypto, now, wipe)
            val identityLifecycle = IdentityLifecycleService(database, keyStorage, trust)
            ApplicationServices(
                crypto,
                trust,
                identityLifecycle,
                PrivacyService(database, account, trust, now),
                MessageExpiryService(database, crypto, now) { id ->
                    state.transaction { s ->
                        s.restoredMessages.remove(id.value)
                        // An expired message loses its restored and group entries within the same
                        // store transaction.
                        s.groupMessages.remove(id.value)
                        // Attachment references held for the expired message are handled in the
                        // same transaction.
                        expireAttachmentReferences(s, id.value)
                        // Only the message and document search entries of
                        // the expired message are dropped.
                        s.search.entries.removeAll {
                            // A search entry goes only when both its source equals the message id
                            // and its kind is MESSAGE or DOCUMENT; an entry of any other kind from
                            // that message remains.
                            it.value.source == id.value &&
                                setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT).contains(it.value.kind)
                        }
                    }
                },
                RepositoriesFactory.create(database, scope, backupBlobs, referenceStorage, keyStorage),
                database,
                state,
                now,
            )
        }
    }
}
