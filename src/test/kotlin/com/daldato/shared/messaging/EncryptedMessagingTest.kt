/*
 * Runs end-to-end messaging in a single process. Each device has its own
 * LibSignalMessagingProvider over file storage in a temporary subdirectory, and one shared
 * EncryptedRelay routes traffic between them. connect sets up a session: the recipient publishes a
 * prekey through the relay, and the sender then claims it and establishes the session. The tests
 * cover direct send and receive with delivery status, tamper and replay refusal in the provider,
 * duplicate-id refusal in the relay, acknowledgement after a scope closes, group sender-key
 * fan-out, and MockCryptoProvider session symmetry.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.crypto.MockCryptoProvider
import com.daldato.shared.crypto.SignalCiphertext
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageStatus
import com.daldato.stubs.AesGcmFileStorage
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class EncryptedMessagingTest {
    private val root: File = Files.createTempDirectory("messaging").toFile()
    /**
     * authenticate turns the connection token into a DeviceId with the same string, so
     * connect("alice") acts as alice.
     */
    private val relay = EncryptedRelay(authenticate = { DeviceId(it) })
    private val alice = DeviceId("alice")
    private val bob = DeviceId("bob")

    /**
     * Each device keeps its state in its own subdirectory, named after the device value.
     */
    private fun provider(device: DeviceId) = LibSignalMessagingProvider(device, AesGcmFileStorage(File(root, device.value)))

    private fun messenger(crypto: LibSignalMessagingProvider): Pair<EncryptedMessenger, EncryptedMessageRepository> {
        // Each messenger gets its own in-memory database, so the sender's and the receiver's
        // histories stay separate.
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY).also { SaatvaDatabase.Schema.create(it) }
        val messages = EncryptedMessageRepository(SaatvaDatabase(driver))
        // The trailing predicate accepts everything it is given. The repository is returned as
        // well so that tests can check the stored status.
        return EncryptedMessenger(crypto, relay.connect(crypto.deviceId.value), messages, { _, _ -> true }) to messages
    }

    /** The sender claims the recipient's published prekey through the relay and starts a session. */
    private suspend fun connect(sender: LibSignalMessagingProvider, recipient: LibSignalMessagingProvider) {
        // The recipient publishes first, so the sender's claim has a prekey to take.
        relay.connect(recipient.deviceId.value).publish(recipient.publishPreKey())
        sender.establishSession(recipient.deviceId, relay.connect(sender.deviceId.value).claimPreKey(recipient.deviceId))
    }

    @Test
    fun `a text sent by one device is received and read back by the other`(): Unit = runBlocking {
        val a = provider(alice); val b = provider(bob)
        connect(a, b)
        val (sender, sent) = messenger(a); val (receiver, _) = messenger(b)
        val conversation = ConversationId("chat-1")

        // With quiet = true set here, isQuiet on the receiving side is expected to report true.
        val id = sender.send(bob, conversation, "hello bob", expiresAtMillis = 4_102_444_800_000, quiet = true)

        // receive returns a count per conversation, here one message in chat-1.
        assertEquals(mapOf(conversation to 1), receiver.receive())
        assertEquals("hello bob", receiver.readReceivedText(id))
        assertEquals(true, receiver.isQuiet(id))
        assertEquals("hello bob", sender.readSentText(id))
        // refreshDelivery runs before the read because the stored status is expected to be
        // DELIVERED only after it.
        sender.refreshDelivery(id)
        assertEquals(MessageStatus.DELIVERED, sent.getById(id).getOrThrow()?.status)
    }

    @Test
    fun `a tampered or replayed envelope is refused`(): Unit = runBlocking {
        val a = provider(alice); val b = provider(bob)
        connect(a, b)
        val first = a.encrypt(bob, "first".toByteArray())
        // This flips the last byte by adding one, on a copy, so first is left intact for the later
        // successful decrypt.
        val tampered = first.bytes.copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertFailsWith<MessagingSecurityException> { b.decrypt(alice, SignalCiphertext(first.type, tampered)) }
        // The original still decrypts after the tampered copy was refused.
        assertContentEquals("first".toByteArray(), b.decrypt(alice, first))

        val reply = b.encrypt(alice, "reply".toByteArray())
        assertContentEquals("reply".toByteArray(), a.decrypt(bob, reply))
        // Decrypting the same reply a second time must fail, and the failure must carry the REPLAY
        // reason.
        val replay = assertFailsWith<MessagingSecurityException> { a.decrypt(bob, reply) }
        assertEquals(MessagingFailure.REPLAY, replay.reason)

        // The relay refuses another envelope under an id it already holds.
        val id = UUID.randomUUID().toString()
        val conn = relay.connect("alice")
        conn.submit(EncryptedEnvelope(id, alice, bob, a.encrypt(bob, "one".toByteArray())).encode())
        // Same envelope id, different content: the relay throws IllegalArgumentException on the
        // second submit.
        assertFailsWith<IllegalArgumentException> { conn.submit(EncryptedEnvelope(id, alice, bob, a.encrypt(bob, "two".toByteArray())).encode()) }
    }

    @Test
    fun `an envelope read before its call room ended is still acknowledged`(): Unit = runBlocking {
        var roomOpen = true
        // Unscoped routes are always allowed, while scoped ones are allowed only while roomOpen is
        // true.
        val scoped = EncryptedRelay(authenticate = { DeviceId(it) }, routeAllowed = { _, _, _, scope -> scope == null || roomOpen })
        val a = provider(alice); val b = provider(bob)
        connect(a, b)
        val id = UUID.randomUUID().toString()
        // The envelope is submitted under the "room" scope, so routeAllowed depends on roomOpen.
        scoped.connect("alice", "room").submit(EncryptedEnvelope(id, alice, bob, a.encrypt(bob, "frame".toByteArray())).encode())
        val receiver = scoped.connect("bob")
        assertEquals(1, receiver.receive().size)
        // The room closes after bob has received the envelope but before he acknowledges it.
        roomOpen = false
        receiver.acknowledge(id)
        assertEquals(RelayStatus.DELIVERED, scoped.connect("alice").status(id))
    }

    @Test
    fun `a group message is read by every member through the sender key`() {
        val a = provider(alice); val b = provider(bob); val c = provider(DeviceId("carol"))
        val group = UUID.randomUUID(); val id = UUID.randomUUID().toString()

        // No pairwise session is set up in this test, so b and c open the message with only the
        // distribution message and the ciphertext.
        val (distribution, ciphertext) = a.sealGroupOnce(group, id, "to the group".toByteArray())

        assertContentEquals("to the group".toByteArray(), b.openGroupOnce(alice, id, distribution, ciphertext) {})
        assertContentEquals("to the group".toByteArray(), c.openGroupOnce(alice, id, distribution, ciphertext) {})
        // Sealing again with the same id returns identical ciphertext.
        val retry = a.sealGroupOnce(group, id, "to the group".toByteArray())
        assertContentEquals(ciphertext, retry.second)
    }

    @Test
    fun `mock providers build matching sessions from each other's pre-key bundles`() {
        val a = MockCryptoProvider(); val b = MockCryptoProvider()
        // The identities are generated first so that the bundles below carry and are signed by
        // them.
        val idA = a.generateIdentityKeyPair(); val idB = b.generateIdentityKeyPair()
        val toB = a.createSession(idA, b.generatePreKeyBundle(1, 1))
        val fromA = b.createSession(idB, a.generatePreKeyBundle(1, 1))

        // This succeeds because a's send chain key and b's receive chain key are derived from the
        // same root with the same salt.
        assertContentEquals("hello".toByteArray(), b.decrypt(fromA, a.encrypt(toB, "hello".toByteArray())))
    }
}
