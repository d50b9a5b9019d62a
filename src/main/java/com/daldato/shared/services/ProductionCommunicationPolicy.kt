/*
 * Provides the production CommunicationPolicy: it opens an authenticated device session with its
 * application services, admits held senders and keeps peer endpoints current. open must run first.
 * It checks the backend session against expectedAccount and this device, bootstraps the account
 * services, and confirms that the active trusted device belongs to the same user. The returned
 * ApplicationServices is the app passed to the other methods. Two in-memory throttles persist
 * across calls: senderAttempts for held-sender lookups and refreshedAt for roster fetches.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal class ProductionCommunicationPolicy(
    private val backend: HttpIdentityBackend,
    private val deviceId: DeviceId,
    private val database: SaatvaDatabase,
    private val native: TransactionalSecureStorage,
    private val keys: SecureStorage,
    private val protectedState: TransactionalSecureStorage,
    private val platform: Platform,
    private val deviceName: String,
    private val expectedAccount: () -> UserId?
) : CommunicationPolicy {
    override val disconnectedStatus = "DISCONNECTED"
    override val connectedStatus = "CONNECTED"
    override val unavailableStatus = "CONNECTION_UNAVAILABLE"
    override val holdUnknownSenders = true
    override var verifyOnEstablish = false
        private set
    override val multiDevice = true
    private var refreshedAt = 0L
    private val senderAttempts = mutableMapOf<DeviceId, Long>()

    override suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices> {
        fun step(name: String) {
            System.err.println("DaldaTo runtime open: $name")
        }

        step("session")
        // A failed request rethrows its error, while a successful call that yields no session
        // becomes AUTHENTICATION_FAILED.
        val refreshed = backend.authorizedSession().getOrThrow() ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        if (refreshed.userId != expectedAccount()) {
            throw IllegalArgumentException("Account profile mismatch")
        }
        ProductionSessionPolicy.require(refreshed, deviceId)
        step("bootstrap")
        val app = AuthenticatedAccountBootstrap.open(
            database, scope, backend, native, keys, protectedState, platform, deviceName
        ).getOrThrow()
        // Keeps peer verification off, matching verifyOnEstablish, which nothing here sets to
        // true.
        app.verifyPeersOnEstablish = false
        // requireActive resolves this device's trusted record, and a user differing from the
        // session user aborts with IllegalStateException.
        if (app.trust.requireActive(deviceId).userId != refreshed.userId) {
            error("Check failed.")
        }
        step("ready")
        return refreshed to app
    }

    override suspend fun acceptHeldSenders(
        app: ApplicationServices,
        messages: ApplicationMessagingService,
        changed: () -> Unit
    ) {
        val time = System.currentTimeMillis()
        messages.heldSenders().forEach { sender ->
            // Each held sender is looked up at most once a minute; the oldest entry is dropped past 64.
            if (time - (senderAttempts[sender] ?: 0L) < 60_000) return@forEach
            senderAttempts[sender] = time
            if (senderAttempts.size > 64) senderAttempts.keys.firstOrNull()?.let(senderAttempts::remove)
            try {
                // The timestamp is already recorded, so a sender with no account, or one whose
                // roster fetch fails, waits a full minute before the next lookup.
                val user = backend.senderAccount(sender).getOrNull() ?: return@forEach
                val roster = backend.authorizedDevices(user).getOrThrow()
                // The sender is released only when its device appears in its own account's
                // authorized roster.
                if (roster.none { it.deviceId == sender }) return@forEach
                ProductionPeerDirectory.add(app, deviceId, user, roster, "DaldaTo user", time)
                messages.released(sender)
                changed()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
            }
        }
    }

    override suspend fun synchronizePeers(
        app: ApplicationServices,
        session: DeviceSession,
        transport: EncryptedTransport,
        peers: MutableMap<ConversationId, PeerEndpoint>,
        changed: () -> Unit
    ) {
        val time = System.currentTimeMillis()
        // With refreshedAt at 0 the first call fetches rosters, and a call 30000 ms after a fetch
        // passes null, so synchronize runs without backend device lists.
        val roster = time - refreshedAt >= 60_000
        if (roster) refreshedAt = time
        ProductionPeerDirectory.synchronize(
            app, deviceId, transport, peers,
            if (roster) { user -> backend.authorizedDevices(user).getOrThrow() } else null,
            changed
        )
    }

    override fun deviceLinks(
        app: ApplicationServices,
        transport: EncryptedTransport
    ) = DeviceLinkExchange(
        app.linking(transport), app.trust, app.crypto, transport,
        { backend.accountDevices().getOrThrow() }
    )
}
