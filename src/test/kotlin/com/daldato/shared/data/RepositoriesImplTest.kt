/*
 * Exercises the repositories against a real SQLite file opened through the desktop database setup.
 * Each test builds the schema in its own temporary folder and, where messages or sync state need
 * them, seeds an account, a device and a one-to-one chat. It then writes through RepositoriesImpl
 * and reads back through the repositories themselves or through raw SQL counts. The driver is kept
 * in a field so the after-each hook can close it once the test ends.
 */
package com.daldato.shared.data

import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.OutboundQueueItem
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.SyncOpType
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState
import com.daldato.shared.domain.UserId
import com.daldato.ui.di.DesktopDatabase
import com.squareup.sqldelight.db.SqlDriver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RepositoriesImplTest {
    /**
     * JUnit supplies a fresh directory for each test, so every test opens its own empty database
     * file.
     */
    @TempDir
    lateinit var folder: File

    /**
     * Set by repositories(); close() reads it after each test, so a test that never calls
     * repositories() makes the lateinit access throw.
     */
    private lateinit var driver: SqlDriver
    private val user = UserId("user-1")
    private val device = DeviceId("device-1")
    private val chat = ConversationId("chat-1")

    /**
     * Opens a database file the way ui/di/DesktopDatabase.open does (same connection properties),
     * creates the schema and builds the repositories as the program does.
     */
    private fun repositories(): Pair<SaatvaDatabase, RepositoriesImpl> {
        driver = DesktopDatabase.open(File(folder, "saatva.db"))
        val database = SaatvaDatabase(driver)
        // With Dispatchers.Unconfined, work the repositories launch starts at once on the calling
        // thread instead of on a thread pool.
        return database to RepositoriesFactory.create(database, CoroutineScope(Dispatchers.Unconfined))
    }

    @AfterEach
    fun close() = driver.close()

    /**
     * Instants come from plain epoch milliseconds, so ordering can be read off the numbers: at(20)
     * is later than at(10).
     */
    private fun at(millis: Long) = Instant.fromEpochMilliseconds(millis)

    /**
     * The account is provisioned through the generated queries first, then the device, then the
     * conversation that names this device as creator and as its only participant's device.
     */
    private suspend fun seed(database: SaatvaDatabase, repositories: RepositoriesImpl) {
        database.saatvaDatabaseQueries.provisionVerifiedAccount(user.value, "lookup", 1, 1, LanguageCode.ENG.ordinal.toLong())
        repositories.insert(Device(device, user, Platform.DESKTOP_JVM, "desk", "ik", "spk", "bundle", at(1), at(1),
            DeviceStatus.ACTIVE, DevicePermissions())).getOrThrow()
        repositories.insert(Conversation(chat, ConversationType.ONE_TO_ONE, "Chat", null, at(1), at(1), device,
            listOf(Participant(user, listOf(device), ParticipantRole.ADMIN, at(1), null)),
            ConversationSettings(), null, 0, false, false)).getOrThrow()
    }

    /**
     * Builds a text message in the seeded chat from the seeded device, using the same instant for
     * both times; only the id, the time and the cached plaintext vary, which is what the ordering
     * and search checks rely on.
     */
    private fun message(id: String, sentAt: Long, text: String) = Message(MessageId(id), chat, device, at(sentAt), at(sentAt),
        byteArrayOf(1, 2), PlaintextCache(text, emptyList(), "key"), MessageType.TEXT, MessageStatus.SENT, null, 0, null,
        null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()))

    /**
     * Runs a single-value query such as a count and reads the first column of the first row; the
     * cursor is closed even when the read throws.
     */
    private fun count(sql: String): Long {
        val cursor = driver.executeQuery(null, sql, 0)
        try { cursor.next(); return cursor.getLong(0)!! } finally { cursor.close() }
    }

    @Test
    fun `a conversation and its messages read back, and deleting the chat removes its messages`() = runBlocking {
        val (database, repositories) = repositories()
        seed(database, repositories)
        repositories.insert(message("m1", 10, "hello")).getOrThrow()
        repositories.insert(message("m2", 20, "world")).getOrThrow()

        // m2 was inserted last and has the later time (20 against 10), so it is expected as the
        // chat's last message.
        val stored = repositories.getById(chat).getOrThrow()!!
        assertEquals(listOf(user), stored.participants.map { it.userId })
        assertEquals(listOf(device), stored.participants.single().deviceIds)
        assertEquals(MessageId("m2"), stored.lastMessageId)
        // With limit 10 and offset 0, the expected order puts m2 (time 20) before m1 (time 10),
        // newest first.
        val messages = repositories.getByConversation(chat, 10, 0).getOrThrow()
        assertEquals(listOf("world", "hello"), messages.map { it.plaintextCache?.content })

        // Deleting the conversation must also remove its messages from both the messages table and
        // the messages_fts search table, which the raw counts check directly.
        repositories.delete(chat).getOrThrow()
        assertNull(repositories.getById(MessageId("m1")).getOrThrow())
        assertNull(repositories.getById(MessageId("m2")).getOrThrow())
        assertEquals(0, count("SELECT count(*) FROM messages"))
        assertEquals(0, count("SELECT count(*) FROM messages_fts"))
    }

    @Test
    fun `updating an older message keeps the chat's last message and the message's search text`() = runBlocking {
        val (database, repositories) = repositories()
        seed(database, repositories)
        repositories.insert(message("m1", 10, "hello")).getOrThrow()
        repositories.insert(message("m2", 20, "world")).getOrThrow()

        // Only the status changes; the test then checks that updating the older message does not
        // move the chat's last message to m1 and does not drop m1's search text.
        repositories.update(message("m1", 10, "hello").copy(status = MessageStatus.READ)).getOrThrow()

        assertEquals(MessageId("m2"), repositories.getById(chat).getOrThrow()!!.lastMessageId)
        assertEquals(MessageStatus.READ, repositories.getById(MessageId("m1")).getOrThrow()!!.status)
        // The prefix "hell" is expected to match "hello", so search is checked on a partial word.
        assertEquals(listOf("m1"), repositories.search(chat, "hell").getOrThrow().map { it.messageId.value })
    }

    @Test
    fun `a call keeps its participants' times and role, and deleting it removes them`() = runBlocking {
        val (database, repositories) = repositories()
        seed(database, repositories)
        // Joined at 100, left at 200, with a role and media state, so the round trip covers all of
        // these participant fields.
        val participant = CallParticipant(user, device, at(100), at(200), ParticipantRole.MEMBER, MediaState.VIDEO_ON)
        val call = Call(CallId("call-1"), CallType.VOIP_VIDEO, device, listOf(participant), at(90), at(100), at(200),
            CallEndReason.NORMAL, null, null, null, CallMetadata(emptyList(), null, "fingerprint", null))

        repositories.insert(call).getOrThrow()
        // Equality of the whole Call value, participant list included, shows every field is stored
        // and read back unchanged.
        assertEquals(call, repositories.getById(call.callId).getOrThrow())

        repositories.delete(call.callId).getOrThrow()
        assertNull(repositories.getById(call.callId).getOrThrow())
        // The raw count shows deleting the call also removed its participant rows.
        assertEquals(0, count("SELECT count(*) FROM call_participants"))
    }

    @Test
    fun `dequeue takes the item due first and removes that same item`() = runBlocking {
        val (_, repositories) = repositories()
        // Due times are 3000 for "later" and 1000 for both "b" and "a", which differ only in their
        // last instant (1 against 2). The test does not fix which of the tied pair comes first,
        // only that "later" comes after both.
        repositories.enqueue(OutboundQueueItem("later", byteArrayOf(3), 0, at(3_000), at(1))).getOrThrow()
        repositories.enqueue(OutboundQueueItem("b", byteArrayOf(1), 0, at(1_000), at(1))).getOrThrow()
        repositories.enqueue(OutboundQueueItem("a", byteArrayOf(2), 0, at(1_000), at(2))).getOrThrow()

        val first = repositories.dequeue().getOrThrow()!!
        // Whichever item was dequeued must be the one missing from the pending list, so dequeue
        // removes the same item it returns.
        val pending = repositories.getPending().getOrThrow().map { it.id }

        assertEquals(listOf("a", "b", "later").filter { it != first.id }.sorted(), pending.sorted())
        assertEquals(setOf("a", "b"), setOf(first.id, repositories.dequeue().getOrThrow()!!.id))
        assertEquals("later", repositories.dequeue().getOrThrow()!!.id)
        // An empty queue gives a successful null result rather than a failure.
        assertNull(repositories.dequeue().getOrThrow())
    }

    @Test
    fun `sync state round trips its clock and pending operations`() = runBlocking {
        val (database, repositories) = repositories()
        seed(database, repositories)
        val operation = SyncOperation("op-1", SyncOpType.PIN, "chat-1", null, at(5), setOf(device))
        val state = SyncState(device, chat, byteArrayOf(9, 8), mapOf(device to 3L, DeviceId("device-2") to 1L), at(7), listOf(operation))

        repositories.upsertSyncState(state).getOrThrow()
        // The second upsert for the same device and chat replaces the first: the clock read back
        // is only device to 4, with no entry for device-2 merged in.
        repositories.upsertSyncState(state.copy(vectorClock = mapOf(device to 4L))).getOrThrow()
        val read = repositories.getSyncState(device, chat).getOrThrow()!!

        assertContentEquals(state.merkleRoot, read.merkleRoot)
        assertEquals(mapOf(device to 4L), read.vectorClock)
        assertEquals(state.lastSyncedAt, read.lastSyncedAt)
        // Pending operations are compared only by id and acknowledging devices.
        assertEquals(listOf(operation.operationId to operation.acknowledgedBy), read.pendingOperations.map { it.operationId to it.acknowledgedBy })
    }

    @Test
    fun `consent upsert replaces the record for its id`() = runBlocking {
        val (database, repositories) = repositories()
        seed(database, repositories)
        val record = ConsentRecord("consent-1", user, "summaries", CognitiveMode.ON_DEVICE, setOf("messages"), at(1), null, 1)

        repositories.upsert(record).getOrThrow()
        // Upserting the same id twice must leave a single record holding the second mode and
        // policy version, which is then looked up by its "summaries" field.
        repositories.upsert(record.copy(mode = CognitiveMode.OFF, policyVersion = 2)).getOrThrow()

        assertEquals(record.copy(mode = CognitiveMode.OFF, policyVersion = 2), repositories.get("summaries").getOrThrow())
        assertEquals(1, repositories.getAllConsents().getOrThrow().size)
    }
}
