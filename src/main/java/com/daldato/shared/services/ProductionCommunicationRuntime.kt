/*
 * Builds a release-only communication runtime by wiring a ProductionCommunicationPolicy over the
 * same backend, device, database and protected state that are passed to the base
 * CommunicationRuntime, and it refuses development backends at construction. Contact discovery
 * flows from an identifier to backend.discover, then to that account's authorized devices, then
 * into ProductionPeerDirectory, which yields the conversation. Every failure in addContact other
 * than cancellation is folded into a DiscoveryException inside Result, so callers handle a single
 * error type.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DiscoveredContact
import com.daldato.shared.domain.DiscoveryException
import com.daldato.shared.domain.DiscoveryFailure
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

const val UNKNOWN_SENDER_NAME = "DaldaTo user"

class ProductionCommunicationRuntime(
    backend: HttpIdentityBackend,
    deviceId: DeviceId,
    database: SaatvaDatabase,
    scope: CoroutineScope,
    native: TransactionalSecureStorage,
    keys: SecureStorage,
    protectedState: TransactionalSecureStorage,
    platform: Platform,
    deviceName: String,
    expectedAccount: () -> UserId?,
    private val now: () -> Long = { System.currentTimeMillis() },
    callMedia: NativeWebRtcFactory? = null,
) : CommunicationRuntime(
    backend = backend,
    deviceId = deviceId,
    database = database,
    scope = scope,
    protectedState = protectedState,
    policy = ProductionCommunicationPolicy(
        backend = backend,
        deviceId = deviceId,
        database = database,
        native = native,
        keys = keys,
        protectedState = protectedState,
        platform = platform,
        deviceName = deviceName,
        expectedAccount = expectedAccount,
    ),
    callMedia = callMedia,
) {
    // Runs at construction, so a development backend throws IllegalArgumentException before the
    // runtime can be used.
    init {
        require(!backend.isDevelopment) { "Release runtime requires a production identity backend" }
    }

    suspend fun setDiscoverable(enabled: Boolean): Result<Unit> = backend.setDiscoverable(enabled)

    suspend fun discoverable(): Result<Boolean> = backend.discoverable()

    // Email-only shortcut: when no account is found the result is success(null); otherwise it
    // carries the new contact's conversation id.
    suspend fun addContactByEmail(email: String, displayName: String): Result<ConversationId?> =
        addContact(OtpChannel.EMAIL, email, displayName).map { it?.conversation }

    suspend fun addContact(
        channel: OtpChannel,
        identifier: String,
        displayName: String,
    ): Result<DiscoveredContact?> = try {
        // A null services value is reported as UNAVAILABLE without contacting the backend.
        val app = services ?: throw DiscoveryException(DiscoveryFailure.UNAVAILABLE)
        val account = backend.discover(channel, identifier).getOrThrow()
        // An unknown identifier is a successful null result, not a failure.
        if (account == null) {
            Result.success(null)
        } else {
            val me = app.trust.requireActive(deviceId).userId
            // Adding yourself is rejected by comparing the found account with the user id from
            // this device's active trust record.
            if (account == me) throw DiscoveryException(DiscoveryFailure.OWN_ACCOUNT)
            val discovered = backend.authorizedDevices(account).getOrThrow()
            // An account with no authorized devices has nothing to add to the peer directory, so
            // it counts as unavailable.
            if (discovered.isEmpty()) throw DiscoveryException(DiscoveryFailure.UNAVAILABLE)
            val conversation = ProductionPeerDirectory.add(
                discovery = app,
                owner = deviceId,
                account = account,
                devices = discovered,
                displayName = displayName,
                now = now(),
            )
            markChanged()
            Result.success(DiscoveredContact(account, conversation))
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: DiscoveryException) {
        Result.failure(error)
    } catch (error: CommunicationsException) {
        // For example, a CommunicationsException with RATE_LIMITED becomes
        // DiscoveryFailure.RATE_LIMITED, and any reason other than the two listed becomes
        // UNAVAILABLE.
        val reason = when (error.reason) {
            CommunicationsFailure.RATE_LIMITED -> DiscoveryFailure.RATE_LIMITED
            CommunicationsFailure.NETWORK_FAILURE -> DiscoveryFailure.NETWORK
            else -> DiscoveryFailure.UNAVAILABLE
        }
        Result.failure(DiscoveryException(reason))
    } catch (_: Exception) {
        Result.failure(DiscoveryException(DiscoveryFailure.UNAVAILABLE))
    }
}
