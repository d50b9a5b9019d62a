/*
 * Opens the application services for a device whose remote session is already verified, and
 * records that account and device in the local database. It first validates the session, its IDs,
 * the optional mobile lookup and the device name. Then it opens ApplicationServices and checks
 * that the local identity key matches the session's key. It builds the device record, reusing
 * stored key material when a row already exists. It writes account and device rows in one
 * transaction and then registers the device with the trust service.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AccountStatus
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Platform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

object AuthenticatedAccountBootstrap {
    /**
     * Errors are mapped: cancellation is rethrown, a CommunicationsException passes through, an
     * IllegalArgumentException from the checks becomes INVALID_INPUT, and any other exception
     * (including checkNotNull's IllegalStateException) becomes STORAGE_FAILURE.
     */
    suspend fun open(database: SaatvaDatabase, scope: CoroutineScope, identity: IdentityOnboardingBackend, nativeStorage: TransactionalSecureStorage, keyStorage: SecureStorage, serviceStorage: TransactionalSecureStorage, platform: Platform, deviceName: String, now: () -> Long = { System.currentTimeMillis() }): Result<ApplicationServices> = try { Result.success(withContext(Dispatchers.IO) {
        val session = identity.currentVerifiedSession().getOrThrow() ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)
        // The session must be account-verified and unexpired against the injected clock.
        require(session.contacts.accountVerified && session.expiresAt.toEpochMilliseconds() > now())
        // Parsing and reformatting must return the same string, so only canonical lowercase UUID
        // text passes; an uppercase ID fails here.
        require(UUID.fromString(session.userId.value).toString() == session.userId.value && UUID.fromString(session.deviceId.value).toString() == session.deviceId.value)
        // Malformed Base64 also throws IllegalArgumentException and so is reported as invalid
        // input.
        val mobileLookup = session.verifiedMobileLookup?.also { require(Base64.getDecoder().decode(it).size == 32) }
        require(session.contacts.mobile != ContactVerificationStatus.VERIFIED || mobileLookup != null)
        // Without a verified mobile, each user gets a distinct placeholder such as
        // "no-verified-mobile:" followed by the user ID.
        val localLookup = mobileLookup ?: "no-verified-mobile:${session.userId.value}"
        val linkedAt = checkNotNull(session.registeredAt).toEpochMilliseconds()
        // The registration time must lie between epoch millisecond 1 and the current clock.
        require(linkedAt >= 1 && linkedAt <= now())
        require(deviceName.length in 1..80 && deviceName.none(Char::isISOControl))
        val app = ApplicationServices.open(database, scope, session.deviceId, session.userId, nativeStorage, keyStorage, serviceStorage, now = now).getOrThrow()
        // Stops when the local identity key differs from the key the server holds for this device.
        require(app.crypto.identityPublicKey().contentEquals(session.identityPublicKey)) { "Installation storage mismatch" }
        val q = database.saatvaDatabaseQueries
        val old = q.selectDeviceById(session.deviceId.value).executeAsOneOrNull()
        val publicKey = Base64.getEncoder().encodeToString(session.identityPublicKey)
        // An existing row is reused only if it has the same user and key and is not revoked.
        require(old == null || (old.user_id == session.userId.value && old.identity_key_public == publicKey && old.status != DeviceStatus.REVOKED.ordinal.toLong()))
        // Fresh registration material is generated only for a new device; its first part is the
        // bundle and its second is the signed key.
        val material = if (old == null) app.crypto.registrationMaterial() else null
        val bundle = old?.pre_key_bundle ?: Base64.getEncoder().encodeToString(checkNotNull(material).first)
        val signed = old?.signed_pre_key_public ?: Base64.getEncoder().encodeToString(checkNotNull(material).second)
        // The original linked time is kept. History sync is allowed when the session manages
        // devices or trust already grants it.
        val device = Device(session.deviceId, session.userId, platform, deviceName, publicKey, signed, bundle, Instant.fromEpochMilliseconds(old?.linked_at ?: linkedAt), Instant.fromEpochMilliseconds(now()), DeviceStatus.ACTIVE, DevicePermissions(syncHistory = session.manageDevices || app.trust.device(session.deviceId)?.permissions?.syncHistory == true, manageDevices = session.manageDevices))
        database.transaction {
            q.provisionVerifiedAccount(session.userId.value, localLookup, now(), now(), LanguageCode.ENG.ordinal.toLong())
            val account = checkNotNull(q.selectAccountSettings(session.userId.value).executeAsOneOrNull()); require(account.status == AccountStatus.ACTIVE.ordinal.toLong())
            if (mobileLookup != null && account.phone_number_hash != mobileLookup) q.updateVerifiedMobileLookup(mobileLookup, now(), session.userId.value)
            q.provisionVerifiedDevice(session.deviceId.value, session.userId.value, platform.ordinal.toLong(), deviceName, publicKey, signed, bundle, linkedAt, now(), DeviceStatus.ACTIVE.ordinal.toLong(), if (device.permissions.syncHistory) 1L else 0L, if (session.manageDevices) 1L else 0L)
            // The same name, status and flags are also applied through an update keyed by device
            // and user.
            q.updateAuthenticatedDevicePermissions(deviceName, now(), DeviceStatus.ACTIVE.ordinal.toLong(), if (device.permissions.syncHistory) 1L else 0L, if (session.manageDevices) 1L else 0L, session.deviceId.value, session.userId.value)
        }
        // Registration with the trust service happens only after the transaction has committed.
        app.trust.registerAuthorizedLocal(device, session)
        app
    }) } catch (error: CancellationException) { throw error } catch (error: CommunicationsException) { Result.failure(error) } catch (_: IllegalArgumentException) { Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT)) } catch (_: Exception) { Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE)) }
}
