/*
 * Drives two DeviceTrustService instances through the whole link lifecycle: the primary registers
 * itself, issues a link challenge that the second device signs, approves it, exports its registry
 * for the second to import, and finally revokes it. Each installation gets its own
 * InstallationIdentity, messaging provider and service store, all on encrypted storage under one
 * temporary directory. Each also gets a wipe callback that records its name in a shared list, so
 * the last assertion can tell which installation wiped its secrets.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.stubs.AesGcmFileStorage
import java.io.File
import java.nio.file.Files
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlinx.datetime.Clock

/**
 * Device linking on the local registries of two installations of one account: the primary
 * registers itself, links and approves a second device, then revokes it.
 */
class DeviceTrustServiceTest {
    /**
     * All installations share this temporary directory, and each keeps its files under names
     * prefixed by its own name, so no two installations read the same storage file.
     */
    private val root: File = Files.createTempDirectory("daldato-devices").toFile()
    /**
     * Names of installations whose wipe callback ran, in call order; after the revocation the test
     * expects exactly one entry.
     */
    private val wiped = mutableListOf<String>()

    private fun installation(name: String): DeviceTrustService {
        // loadOrCreate gives each name its own identity from its own storage file, and the crypto
        // provider below is built on that identity, so identityPublicKey is this installation's
        // key.
        val id = InstallationIdentity(AesGcmFileStorage(File(root, "$name-installation"))).loadOrCreate()
        val crypto = LibSignalMessagingProvider(id, AesGcmFileStorage(File(root, "$name-native")))
        // The clock moves on by a millisecond at every read, as a real one may between two reads.
        val clock = AtomicLong(System.currentTimeMillis())
        // The trailing lambda is the wipe callback; it only records the name, so the test can
        // observe a wipe without anything being deleted.
        return DeviceTrustService(id, LocalServiceStore(AesGcmFileStorage(File(root, "$name-services"))), crypto, clock::getAndIncrement) { wiped += name }
    }

    /**
     * Builds this installation's own Device record from its localDevice id, the Base64 text of its
     * identity public key, and the given status and permissions; both timestamps are the same
     * instant.
     */
    private fun DeviceTrustService.describe(user: UserId, permissions: DevicePermissions, status: DeviceStatus): Device {
        val now = Clock.System.now()
        return Device(localDevice, user, Platform.DESKTOP_JVM, "Desktop", Base64.getEncoder().encodeToString(crypto.identityPublicKey()), "", "", now, now, status, permissions)
    }

    @Test
    fun `a primary links a second device, approves it once, then revokes it`() {
        val user = UserId(UUID.randomUUID().toString())
        val primary = installation("primary")
        val second = installation("second")
        val primaryKey = primary.crypto.identityPublicKey()
        val secondKey = second.crypto.identityPublicKey()
        // Only the primary registers itself; the second device's record reaches the primary
        // through approveLink.
        primary.registerPrimary(primary.describe(user, DevicePermissions(syncHistory = true, manageDevices = true), DeviceStatus.ACTIVE))

        val challenge = primary.beginLink(primary.localDevice, second.localDevice, secondKey)
        val proof = second.signLink(challenge, primaryKey)
        // Seven positional permission flags with only the third set, unlike the primary's
        // syncHistory and manageDevices; the candidate starts UNVERIFIED, and approval must make
        // it VERIFIED.
        val candidate = second.describe(user, DevicePermissions(false, false, true, false, false, false, false), DeviceStatus.UNVERIFIED)
        primary.approveLink(primary.localDevice, candidate, challenge.challenge.id, proof, secondKey)
        assertEquals(DeviceStatus.VERIFIED, primary.device(second.localDevice)?.status)
        // The challenge is consumed by the approval.
        assertFailsWith<IllegalStateException> { primary.approveLink(primary.localDevice, candidate, challenge.challenge.id, proof, secondKey) }

        // The second device gets its view of both devices from the registry the primary exports,
        // passing the primary's key along with it.
        second.importRegistry(primary.exportRegistry(primary.localDevice), primaryKey)
        assertEquals(DeviceStatus.VERIFIED, second.device(second.localDevice)?.status)
        assertEquals(DeviceStatus.ACTIVE, second.device(primary.localDevice)?.status)

        primary.revoke(primary.localDevice, second.localDevice)
        assertEquals(DeviceStatus.REVOKED, primary.device(second.localDevice)?.status)
        assertFalse(primary.canReceive(second.localDevice))
        // The revoked device learns it from the next registry and wipes its local secrets.
        second.importRegistry(primary.exportRegistry(primary.localDevice), primaryKey)
        assertEquals(listOf("second"), wiped)
    }
}
