/*
 * Runs Compose UI tests of the chats, contacts, call log and group creation screens against a real
 * SQLite database built by Fixture. Fixture holds four verified accounts, two devices, three
 * contacts and one direct conversation with Asha. Sending goes through Fixture.sender, which
 * records the text, inserts a message and bumps a revision flow that the view models receive. Each
 * test builds its view models on fixture.scope, sets the content, waits up to five seconds for
 * data to appear, then drives clicks and typing and checks view model state, repository rows or
 * the navigator. A new Fixture is made per test and closed after it.
 */
package com.daldato.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.rightClick
import androidx.compose.ui.test.runComposeUiTest
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.components.ContextMenuActionPresenter
import com.daldato.ui.components.LocalActionPresenter
import com.daldato.ui.groups.PrivateGroupCreation
import com.daldato.ui.icons.SaatvaIcons
import com.daldato.ui.localization.Strings
import com.daldato.ui.navigation.ContactsPaneSelectContactRow
import com.daldato.ui.navigation.DesktopNavigator
import com.daldato.ui.navigation.NavRoutes
import com.daldato.ui.screens.CallRecordRoute
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.screens.ChatsListRoute
import com.daldato.ui.screens.ContactsListRoute
import com.daldato.ui.viewmodel.CallsViewModel
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SecureMessageSender
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import java.io.File
import java.nio.file.Files
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock

/** A fresh database with one contact and the direct conversation with them. */
private class Fixture : AutoCloseable {
    val dir: File = Files.createTempDirectory("ui-features").toFile()
    /**
     * A file-backed database with foreign keys enforced. Accounts are provisioned before the
     * devices, contacts and conversation that refer to them.
     */
    private val driver = JdbcSqliteDriver("jdbc:sqlite:${File(dir, "test.db").absolutePath}", Properties().apply { put("foreign_keys", "true") })
        .also { SaatvaDatabase.Schema.create(it) }
    /**
     * With a SupervisorJob, one failing child coroutine does not cancel the others running in the
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val database = SaatvaDatabase(driver)
    /**
     * The repositories run their work on the fixture scope, which close cancels.
     */
    val repositories = RepositoriesImpl(database, scope)
    val me = UserId("user-me")
    val device = DeviceId("device-me")
    val asha = UserId("user-asha")
    val chat = ConversationId("chat-asha")

    init {
        runBlocking {
            // The index gives each account its own lookup value, lookup-0 to lookup-3.
            listOf(me, asha, UserId("user-bina"), UserId("user-chetan")).forEachIndexed { i, user ->
                database.saatvaDatabaseQueries.provisionVerifiedAccount(user.value, "lookup-$i", 1, 1, LanguageCode.ENG.ordinal.toLong())
            }
            device(device, me)
            device(DeviceId("device-asha"), asha)
            contact("Asha Rao", asha)
            contact("Bina Das", UserId("user-bina"))
            contact("Chetan Iyer", UserId("user-chetan"))
            val now = Clock.System.now()
            // getOrThrow makes fixture setup fail at once if an insert fails.
            repositories.insert(
                Conversation(
                    conversationId = chat, type = ConversationType.ONE_TO_ONE, title = null, avatarUri = null,
                    createdAt = now, updatedAt = now, createdBy = device,
                    participants = listOf(
                        Participant(me, listOf(device), ParticipantRole.MEMBER, now, null),
                        Participant(asha, listOf(DeviceId("device-asha")), ParticipantRole.MEMBER, now, null),
                    ),
                    settings = ConversationSettings(), lastMessageId = null, unreadCount = 0, pinned = false, archived = false,
                ),
            ).getOrThrow()
        }
    }

    private suspend fun device(id: DeviceId, user: UserId) {
        val now = Clock.System.now()
        // Each device is an active desktop device whose created and updated times are both now,
        // with fixed short strings in the key fields.
        repositories.insert(Device(id, user, Platform.DESKTOP_JVM, "desk", "ik", "spk", "bundle", now, now, DeviceStatus.ACTIVE, DevicePermissions()))
            .getOrThrow()
    }

    private suspend fun contact(name: String, user: UserId) {
        // Every contact belongs to me, gets a freshly generated id and is manual, unblocked and
        // not a favourite.
        repositories.insert(
            Contact(ContactId.generate(), me, user, null, name, null, Clock.System.now(), ContactSource.MANUAL, blocked = false, favorite = false),
        ).getOrThrow()
    }

    /** Stores each sent text as this device's message and reports the change. */
    val sent = mutableListOf<String>()
    /**
     * This sender is passed to every view model that needs one, so all sends in the tests go
     * through it.
     */
    val sender = object : SecureMessageSender {
        // revision starts at 0 and rises by one after each successful insert. Its changes are what
        // the changes flow emits to observers.
        private val revision = MutableStateFlow(0L)
        override val changes: Flow<Long> get() = revision
        override suspend fun sendText(conversationId: ConversationId, text: String, replyTo: MessageId?): Result<Message> {
            // The text is recorded before the insert, so sent lists it even when the insert fails.
            sent += text
            val now = Clock.System.now()
            // The message comes from this device with empty ciphertext bytes, a plaintext cache
            // holding the text, and SENT status.
            val message = Message(
                MessageId.generate(), conversationId, device, now, now, ByteArray(0),
                PlaintextCache(text, emptyList(), "test"), MessageType.TEXT, MessageStatus.SENT, replyTo, 0, null, null, null,
                false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()),
            )
            // onSuccess bumps the revision only when the row was stored, and the insert's Result
            // is returned as it is.
            return repositories.insert(message).onSuccess { revision.value++ }
        }
    }

    override fun close() {
        // The scope is cancelled before the driver closes and before the directory holding the
        // database file is deleted.
        scope.cancel()
        driver.close()
        dir.deleteRecursively()
    }
}

@OptIn(ExperimentalTestApi::class)
class FeatureScreensTest {
    /**
     * The test class is created anew for each test, so each test gets its own Fixture.
     */
    private val fixture = Fixture()

    @AfterTest
    fun close() = fixture.close()

    @Test
    fun sendingFromChatDetailShowsInConversationAndChatList() = runComposeUiTest {
        // Both view models share the fixture's repositories, scope and sender, so a send from the
        // detail screen reaches the list too.
        val chats = ChatsViewModel(fixture.repositories, fixture.scope, fixture.device, fixture.sender)
        val detail = ChatDetailViewModel(fixture.repositories, fixture.chat, fixture.device, fixture.scope, fixture.sender)
        setContent {
            androidx.compose.foundation.layout.Row {
                // The list and the detail screen each take half of the row.
                ChatsListRoute(chats, fixture.chat, {}, {}, {}, androidx.compose.ui.Modifier.weight(1f))
                ChatDetailRoute(detail, null, {}, enterSends = false, modifier = androidx.compose.ui.Modifier.weight(1f))
            }
        }
        // Waiting for Asha's name means the conversation has loaded before any typing starts.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Asha Rao")).fetchSemanticsNodes().isNotEmpty() }
        // The chat list's search field comes first, the composer last.
        onAllNodes(hasSetTextAction()).onLast().performTextInput("Namaste")
        // The send button is found by its content description together with a click action.
        onNode(hasContentDescription(Strings.send) and hasClickAction()).performClick()
        // One bubble in the conversation and the preview in the chat list, once the composer is cleared.
        val shown = hasText("Namaste", substring = true) and !hasSetTextAction()
        // Two matches are expected: the bubble in the conversation and the preview in the chat
        // list.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(shown).fetchSemanticsNodes().size == 2 }
        // The sender must have been called exactly once, with the typed text.
        assertEquals(listOf("Namaste"), fixture.sent)
    }

    @Test
    fun deletingAChatAfterConfirmationRemovesIt() = runComposeUiTest {
        val chats = ChatsViewModel(fixture.repositories, fixture.scope, fixture.device, fixture.sender)
        val detail = ChatDetailViewModel(fixture.repositories, fixture.chat, fixture.device, fixture.scope, fixture.sender)
        setContent {
            // The delete handler given to the detail screen goes to the chats view model, which is
            // what removes the row.
            ChatDetailRoute(detail, null, {}, enterSends = false, onDeleteChat = { chats.deleteConversation(fixture.chat) })
        }
        // The test waits for both the view model's list and the rendered title before it opens the
        // menu.
        waitUntil(timeoutMillis = 5_000) { chats.conversations.value.isNotEmpty() && onAllNodes(hasText("Asha Rao")).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasContentDescription(Strings.more_options)).performClick()
        // Choosing delete in the menu only opens the confirmation.
        onNodeWithText(Strings.delete_chat).performClick()
        // Nothing is removed before the confirmation.
        assertEquals(1, runBlocking { fixture.repositories.getAll().getOrThrow().size })
        // The last clickable node labelled delete_chat is taken as the confirm button.
        onAllNodes(hasText(Strings.delete_chat) and hasClickAction()).onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { chats.conversations.value.isEmpty() }
        // The conversation must be gone from the database itself, not only from the list.
        assertNull(runBlocking { fixture.repositories.getById(fixture.chat).getOrThrow() })
    }

    @Test
    fun contactSearchFilters() = runComposeUiTest {
        val contacts = ContactsViewModel(fixture.repositories, fixture.scope, fixture.sender)
        setContent { ContactsListRoute(contacts, null, {}, {}, {}) }
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Bina Das")).fetchSemanticsNodes().isNotEmpty() }
        // The search field is the only text input on this screen. The lowercase "chet" still has
        // to match "Chetan Iyer".
        onNode(hasSetTextAction()).performTextInput("chet")
        // The test waits for the filtered list to drop Bina before it checks that Chetan remains.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Bina Das")).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Chetan Iyer").assertExists()
    }

    @Test
    fun messageOnAContactRowOpensTheirChat() = runComposeUiTest {
        val contacts = ContactsViewModel(fixture.repositories, fixture.scope, fixture.sender)
        val chats = ChatsViewModel(fixture.repositories, fixture.scope, fixture.device, fixture.sender)
        // The navigator starts on CONTACTS, so reaching CHATS proves that the row action
        // navigated.
        val navigator = DesktopNavigator(NavRoutes.CONTACTS)
        setContent {
            // Providing ContextMenuActionPresenter makes the row actions show up on a right-click.
            CompositionLocalProvider(LocalActionPresenter provides ContextMenuActionPresenter) {
                // ContactsPaneSelectContactRow is given the navigator and the conversations flow,
                // so it can find the contact's chat when a row action fires.
                ContactsListRoute(contacts, null, {}, ContactsPaneSelectContactRow(navigator, chats.conversations), {})
            }
        }
        // Conversations must be loaded before the click, or the action could find no chat to
        // select.
        waitUntil(timeoutMillis = 5_000) { chats.conversations.value.isNotEmpty() && onAllNodes(hasText("Asha Rao")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Asha Rao").performMouseInput { rightClick() }
        onNodeWithText(Strings.message).performClick()
        assertEquals(NavRoutes.CHATS, navigator.currentRoute)
        // The selected conversation must be the existing direct chat with Asha.
        assertEquals(fixture.chat, navigator.selectedConversation)
    }

    @Test
    fun sentAndDeliveredStatusesShowDifferentIcons() {
        // Only the root of each icon is compared.
        assertNotEquals(SaatvaIcons.Sent.root, SaatvaIcons.Delivered.root)
    }

    @Test
    fun callLogShowsARecordAndMessageInsteadOpensTheChat() = runComposeUiTest {
        val start = Clock.System.now()
        val callId = CallId("call-1")
        runBlocking {
            // The call row is stored before CallsViewModel is built. It has one participant, Asha,
            // and uses the same start time for every timestamp.
            fixture.repositories.insert(
                Call(
                    callId, CallType.VOIP_AUDIO, fixture.device,
                    listOf(CallParticipant(fixture.asha, DeviceId("device-asha"), start, null, ParticipantRole.MEMBER, MediaState.AUDIO_ON)),
                    start, start, start, CallEndReason.NORMAL, null, null, null, CallMetadata(emptyList(), null, "fp", null),
                ),
            ).getOrThrow()
        }
        val calls = CallsViewModel(fixture.repositories, fixture.device, fixture.scope)
        val chats = ChatsViewModel(fixture.repositories, fixture.scope, fixture.device, fixture.sender)
        var opened: ConversationId? = null
        setContent {
            // onMessage takes the first contact whose user is among the call's participants, and
            // first throws if there is none. ChatPresentation.conversationFor then maps that
            // contact to a conversation.
            CallRecordRoute(calls, callId, null, onMessage = { item ->
                val contact = chats.contacts.value.first { it.contactUserId in item.participantUserIds }
                opened = ChatPresentation.conversationFor(contact, chats.conversations.value)
            })
        }
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(Strings.message_instead)).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Asha Rao", substring = true).assertExists()
        // onMessage reads both flows' current values, so the test waits until both are filled
        // before clicking.
        waitUntil(timeoutMillis = 5_000) { chats.contacts.value.isNotEmpty() && chats.conversations.value.isNotEmpty() }
        onNodeWithText(Strings.message_instead).performClick()
        assertEquals(fixture.chat, opened)
    }

    @Test
    fun creatingAGroupNeedsANameAndSendsItWithTwoPeople() = runComposeUiTest {
        // The recording client stands in for the server, so creation is checked through its
        // created list.
        val client = RecordingGroupClient()
        var created: GroupCreationOutcome? = null
        // The third argument stores the outcome that the screen reports once creation succeeds.
        setContent { PrivateGroupCreation(client, {}, { created = it }) }
        // The people list comes from the client's people call, which loads asynchronously.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Bina Das")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Bina Das").performClick()
        onNodeWithText("Chetan Iyer").performClick()
        // Two people are selected before moving on to the naming step.
        onNodeWithText(Strings.next).performClick()
        // An empty name is refused: the create button stays disabled and nothing is sent.
        onNode(hasText(Strings.create_group) and hasClickAction()).assertIsNotEnabled()
        onNode(hasSetTextAction()).performTextInput("Trek")
        // The button is found again after typing, now with the name "Trek".
        onNode(hasText(Strings.create_group) and hasClickAction()).performClick()
        waitUntil(timeoutMillis = 5_000) { created != null }
        // single requires exactly one create call, with the typed name and both selected user ids.
        assertEquals("Trek" to setOf(UserId("user-bina"), UserId("user-chetan")), client.created.single())
    }
}

/** A group client over two people that records what it was asked to create. */
private class RecordingGroupClient : PrivateGroupClient {
    /**
     * Each create call appends its name and members in the order the calls arrive.
     */
    val created = mutableListOf<Pair<String, Set<UserId>>>()
    /**
     * Every operation other than people and create returns this failed Result.
     */
    private fun <T> none(): Result<T> = Result.failure(UnsupportedOperationException())
    override val changes: Flow<Long> = emptyFlow()
    /**
     * The two people use the same user ids as the fixture's contacts Bina and Chetan.
     */
    override suspend fun people() = Result.success(listOf(GroupPerson(UserId("user-bina"), "Bina Das"), GroupPerson(UserId("user-chetan"), "Chetan Iyer")))
    override suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile?): Result<GroupCreationOutcome> {
        created += name to members
        // Every creation reports the same conversation id, group-1.
        return Result.success(GroupCreationOutcome(ConversationId("group-1")))
    }
    override suspend fun profile(id: ConversationId): Result<PrivateGroupProfile> = none()
    override suspend fun add(id: ConversationId, members: Set<UserId>): Result<Unit> = none()
    override suspend fun remove(id: ConversationId, user: UserId): Result<Unit> = none()
    override suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean): Result<Unit> = none()
    override suspend fun rename(id: ConversationId, name: String): Result<Unit> = none()
    override suspend fun photo(id: ConversationId, file: GroupPickedFile): Result<Unit> = none()
    override suspend fun photoBytes(id: ConversationId): Result<ByteArray?> = none()
    override suspend fun leave(id: ConversationId): Result<Unit> = none()
    override suspend fun react(id: ConversationId, message: MessageId, emoji: String): Result<Unit> = none()
    override suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit> = none()
    override suspend fun attachment(message: MessageId): Result<GroupPickedFile?> = none()
    override suspend fun files(id: ConversationId): Result<Map<MessageId, String>> = none()
    override suspend fun catchUp(id: ConversationId): Result<ModelAnswer> = none()
    override suspend fun markRead(id: ConversationId): Result<Unit> = none()
}
