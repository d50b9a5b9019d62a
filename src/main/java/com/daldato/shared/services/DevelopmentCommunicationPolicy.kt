/*
 * Runs the app in an unverified development mode. open resumes a session, or enrolls a new one
 * under the label, checks that it is a development session, opens ApplicationServices and writes
 * the local account and device before trust registration. synchronizePeers needs the session and
 * services that open returns. It fetches development peers, claims prekeys where needed, records
 * each peer's device, contact and one-to-one conversation, then updates the caller's peers map and
 * calls changed. Account and device rows go through raw queries, while the rest goes through
 * app.trust, app.crypto and app.repositories.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.Platform
import com.daldato.shared.messaging.EncryptedTransport

import java.util.Base64

import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Instant

/**
 * native and protectedState are both TransactionalSecureStorage and are passed separately to
 * ApplicationServices.open, with keys between them.
 */
internal class DevelopmentCommunicationPolicy(
    private val backend: HttpIdentityBackend,
    private val deviceId: DeviceId,
    private val database: SaatvaDatabase,
    private val native: TransactionalSecureStorage,
    private val keys: SecureStorage,
    private val protectedState: TransactionalSecureStorage,
    private val platform: Platform,
    private val label: String,
) : CommunicationPolicy {
    override val disconnectedStatus: String = "DEVELOPMENT_DISCONNECTED"
    override val connectedStatus: String = "UNVERIFIED_DEVELOPMENT_CONNECTED"
    override val unavailableStatus: String = "DEVELOPMENT_CONNECTION_UNAVAILABLE"
    override val holdUnknownSenders: Boolean = false
    override val verifyOnEstablish: Boolean = true

    override suspend fun open(scope: CoroutineScope): Pair<DeviceSession, ApplicationServices> {
        // Any failure to resume becomes null through getOrNull and falls back to enrollment, but
        // an enrollment failure throws.
        val resumed = backend.authorizedSession().getOrNull()
        val session = resumed ?: backend.enrollDevelopment(label).getOrThrow()
        // Throws IllegalArgumentException unless the session is a development one with
        // otpVerifiedAt equal to 0 and a mobile contact that is not VERIFIED.
        require(session.development && session.otpVerifiedAt == 0L &&
            session.contacts.mobile != ContactVerificationStatus.VERIFIED)
        val app = ApplicationServices.open(database, scope, deviceId, session.userId, native, keys, protectedState).getOrThrow()
        // Provisioning runs after the services open because it uses app.crypto and app.trust.
        provisionLocal(app, session)
        return session to app
    }

    private fun provisionLocal(app: ApplicationServices, session: DeviceSession) {
        val q = database.saatvaDatabaseQueries
        val now = System.currentTimeMillis()
        // The account is stored under the prefix "unverified-development:" plus the user id, and
        // both timestamps are the same now.
        q.provisionVerifiedAccount(session.userId.value, "unverified-development:${session.userId.value}", now, now, LanguageCode.ENG.ordinal.toLong())
        val existingRow = q.selectDeviceById(deviceId.value).executeAsOneOrNull()
        // New registration material is made only when no device row exists. An existing row keeps
        // its stored signed prekey and bundle, so each checkNotNull on registration is reached
        // only when registration is set.
        val registration = if (existingRow == null) app.crypto.registrationMaterial() else null
        val identity = Base64.getEncoder().encodeToString(app.crypto.identityPublicKey())
        val device = Device(deviceId, session.userId, platform, label, identity,
            existingRow?.signed_pre_key_public ?: Base64.getEncoder().encodeToString(checkNotNull(registration).second),
            existingRow?.pre_key_bundle ?: Base64.getEncoder().encodeToString(checkNotNull(registration).first),
            Instant.fromEpochMilliseconds(checkNotNull(session.registeredAt)), Instant.fromEpochMilliseconds(now), DeviceStatus.ACTIVE,
            DevicePermissions(manageDevices = true))
        if (existingRow == null) { q.provisionVerifiedDevice(deviceId.value, session.userId.value, platform.ordinal.toLong(), label, identity, device.signedPreKeyPublic, device.preKeyBundle, checkNotNull(session.registeredAt), now, DeviceStatus.ACTIVE.ordinal.toLong(), 0L, 1L) }
        // The device is registered as primary only when trust has no record of it, so a repeated
        // open does not register it again.
        if (app.trust.device(deviceId) == null) { app.trust.registerPrimary(device) }
        // Throws unless the active trusted device belongs to the session user.
        require(app.trust.requireActive(deviceId).userId == session.userId)
    }

    override suspend fun synchronizePeers(
        app: ApplicationServices,
        session: DeviceSession,
        transport: EncryptedTransport,
        peers: MutableMap<ConversationId, PeerEndpoint>,
        changed: () -> Unit,
    ) {
        // A failed peer listing throws and ends the whole sync.
        for (peer in backend.developmentPeers().getOrThrow()) {
            val previous = peers[peer.conversationId]
            // A peer already in the map with byte-equal identity key is skipped, and a changed key
            // causes it to be processed again.
            if (previous?.identityPublicKey?.contentEquals(peer.identityPublicKey) == true) continue
            val q = database.saatvaDatabaseQueries
            val now = System.currentTimeMillis()
            val timestamp = Instant.fromEpochMilliseconds(now)
            q.provisionVerifiedAccount(peer.userId.value, "unverified-development:${peer.userId.value}", now, now, LanguageCode.ENG.ordinal.toLong())
            val stored = q.selectDeviceById(peer.deviceId.value).executeAsOneOrNull()
            // A prekey is claimed when the device is unknown or has no crypto session. A failed
            // claim skips the peer with continue, and because the map is not updated, the peer is
            // tried again on the next call.
            val bundle = if (stored == null || !app.crypto.hasSession(peer.deviceId)) {
                try { transport.claimPreKey(peer.deviceId) } catch (_: Exception) { continue }
            } else null
            val publication = bundle?.let { LibSignalMessagingProvider.signedPublicMaterial(it, peer.deviceId, peer.identityPublicKey) }
            // The peer platform is taken to be the other one: a local ANDROID gives DESKTOP_JVM,
            // and any other local platform gives ANDROID.
            val peerPlatform = if (platform == Platform.ANDROID) Platform.DESKTOP_JVM else Platform.ANDROID
            val contactDevice = Device(peer.deviceId, peer.userId, peerPlatform, peer.label,
                Base64.getEncoder().encodeToString(peer.identityPublicKey),
                publication?.let(Base64.getEncoder()::encodeToString) ?: checkNotNull(stored).signed_pre_key_public,
                bundle?.let(Base64.getEncoder()::encodeToString) ?: checkNotNull(stored).pre_key_bundle,
                Instant.fromEpochMilliseconds(peer.registeredAt), timestamp, DeviceStatus.ACTIVE, DevicePermissions())
            // Trust approval runs for every processed peer, before the device row is inserted.
            app.trust.approvePeer(deviceId, contactDevice, peer.identityPublicKey)
            if (stored == null) { app.repositories.insert(contactDevice).getOrThrow() }
            // A session is set up only from a freshly claimed bundle, with the identity pinned
            // before establishSession.
            if (bundle != null && !app.crypto.hasSession(peer.deviceId)) {
                app.crypto.pinPeerIdentity(peer.deviceId, peer.identityPublicKey)
                app.crypto.establishSession(peer.deviceId, bundle)
                // Development peers are marked verified without an out-of-band check.
                app.crypto.markVerified(peer.deviceId, peer.identityPublicKey)
            }
            // The contact id reuses the peer's user id value, giving one contact per peer user.
            val contactId = ContactId(peer.userId.value)
            if (app.repositories.getById(contactId).getOrNull() == null) {
                app.repositories.insert(Contact(contactId, session.userId, peer.userId, null, peer.label, null,
                    timestamp, ContactSource.MANUAL, blocked = false, favorite = false)).getOrThrow()
            }
            // A failed conversation lookup throws, while a failed contact lookup above counts as
            // missing and leads to an insert.
            if (app.repositories.getById(peer.conversationId).getOrThrow() == null) {
                app.repositories.insert(Conversation(peer.conversationId, ConversationType.ONE_TO_ONE, null, null,
                    timestamp, timestamp, deviceId,
                    listOf(
                        Participant(session.userId, listOf(deviceId), ParticipantRole.MEMBER, timestamp, null),
                        Participant(peer.userId, listOf(peer.deviceId), ParticipantRole.MEMBER, timestamp, null)),
                    ConversationSettings(), null, 0, false, false)).getOrThrow()
            }
            // The map is written last, so an exception earlier leaves the peer out of the map for
            // the next call. changed fires once for each peer that is fully processed.
            peers[peer.conversationId] = PeerEndpoint(peer.userId, peer.deviceId, peer.identityPublicKey)
            changed()
        }
    }
}
