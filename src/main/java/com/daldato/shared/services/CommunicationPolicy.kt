package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.messaging.EncryptedTransport
import kotlinx.coroutines.CoroutineScope

/**
 * How the assembly authenticates the user and reaches peers. The composition root picks one
 * implementation, either multi-device or single-identity.
 */
interface CommunicationPolicy {
    /** Authenticate / restore the session and wire up the product's application services. */
    suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices>

    /**
     * Run alongside the session: reconcile per-conversation peers and report roster changes.
     * Called with the transport already listening.
     */
    suspend fun synchronizePeers(
        app: ApplicationServices,
        session: DeviceSession,
        transport: EncryptedTransport,
        peers: MutableMap<ConversationId, PeerEndpoint>,
        changed: () -> Unit,
    )

    /**
     * Optional hook for linking extra devices. The default returns null, so a policy that does not
     * override it offers no device-link exchange; callers must treat null as "linking unsupported"
     * rather than as a failure. Overriding only makes sense alongside a true multiDevice, though
     * nothing here enforces that pairing.
     */
    fun deviceLinks(
        app: ApplicationServices,
        transport: EncryptedTransport,
    ): DeviceLinkExchange? = null

    /**
     * Drain held senders into the chat list — only a product that treats unknown senders as
     * pending contact requests does anything here; products without holding return immediately.
     */
    suspend fun acceptHeldSenders(
        app: ApplicationServices,
        messages: ApplicationMessagingService,
        changed: () -> Unit,
    ) {}

    /** Status copy the assembly surfaces while the transport is disconnected. */
    val disconnectedStatus: String

    /** Status copy when the assembly comes up with nothing to open. */
    val unavailableStatus: String

    /** Status copy once the first link is open. */
    val connectedStatus: String

    /** True when one backup identity covers several linked devices. */
    val multiDevice: Boolean get() = false

    /** True when unknown senders surface as pending contact requests to accept. */
    val holdUnknownSenders: Boolean

    /** True when newly established peers must complete a fingerprint check before appearing. */
    val verifyOnEstablish: Boolean
}
