/*
 * Runs feature scenarios end to end on several CommunicationRuntime instances started by
 * DevelopmentRuntimes, which each test closes through use. Delivery between runtimes is
 * asynchronous, so assertions wait with eventually, which keeps running a block until it yields a
 * non-null value and returns that value; the helpers ready and shows are built on it. A test first
 * waits until every runtime has its private group service and sees every other runtime as a peer,
 * then acts through one runtime's clients and checks the outcome on the others.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.ModelEntitlement
import com.daldato.shared.domain.ModelException
import com.daldato.shared.domain.ModelFailure
import com.daldato.shared.domain.ModelPersona
import com.daldato.shared.domain.UserId
import com.daldato.stubs.features.LoopbackWebRtcFactory
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

/** Groups, communities, calls, files and the assistant, through the runtime and the development backend. */
class FeatureJobsTest {
    /**
     * Resolves the account through the trust record of the runtime's own device; checkNotNull
     * fails while the session services are not open, which is why the tests call it only after
     * ready.
     */
    private fun CommunicationRuntime.user(): UserId = checkNotNull(services).trust.requireActive(deviceId).userId

    /** Runtimes that trust each other and have their session services up. */
    private suspend fun ready(vararg runtimes: CommunicationRuntime) = eventually {
        // takeIf turns false into null so eventually keeps waiting; with three runtimes, each
        // needs at least two peers.
        runtimes.all { it.privateGroups != null && it.peers.size >= runtimes.size - 1 }.takeIf { it }
    }

    /**
     * Waits until the conversation, as this runtime shows it, holds a message whose cached
     * plaintext equals text, and returns that message.
     */
    private suspend fun CommunicationRuntime.shows(group: ConversationId, text: String) =
        eventually { shown(group).firstOrNull { it.plaintextCache?.content == text } }

    @Test
    fun groupMessagesReachTheCurrentMembers() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val (a, b, c) = listOf("a", "b", "c").map(runtimes::start)
            ready(a, b, c)
            // Only b is a member at creation; c is added later so the test can check how
            // membership changes affect delivery.
            val group = a.groupsClient.create("Team", setOf(b.user()), null).getOrThrow().id
            a.sendText(group, "hello team").getOrThrow()
            a.shows(group, "hello team")
            b.shows(group, "hello team")

            a.groupsClient.add(group, setOf(c.user())).getOrThrow()
            a.groupsClient.remove(group, b.user()).getOrThrow()
            assertEquals(setOf(a.user(), c.user()), a.groupsClient.profile(group).getOrThrow().members.map { it.user }.toSet())
            // Sent after b was removed, so only a and c should receive it.
            val later = a.sendText(group, "after the change").getOrThrow()
            c.shows(group, "after the change")
            // b learns of its removal asynchronously, so this waits until b's own profile of the
            // group says it is no longer joined.
            eventually { b.groupsClient.profile(group).getOrNull()?.takeIf { !it.joined } }
            // The message sent after the removal must be absent from b's repository, which shows
            // up as a null result rather than as a failure.
            assertNull(checkNotNull(b.services).repositories.getById(later.messageId).getOrThrow())
        }
    }

    @Test
    fun groupCreationRetriedAfterTheDirectoryRefusedItCommitsTheGroupSignedFirst() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val (a, b) = listOf("a", "b").map(runtimes::start)
            ready(a, b)
            // With the backend closed the creation cannot be committed, but a has already signed a
            // pending creation that stays in its group state.
            runtimes.backend.close()
            assertTrue(a.groupsClient.create("Team", setOf(b.user()), null).isFailure)
            // Exactly one pending creation must exist, and its id is the one signed before the
            // failure.
            val signed = checkNotNull(a.groupMessages).state.transaction { it.pendingGroupCreations.values.single().id }
            runtimes.backend.start()
            // Retries until the backend accepts the creation; the committed group must reuse the
            // id signed first rather than a new one.
            assertEquals(signed, eventually { a.groupsClient.create("Team", setOf(b.user()), null).getOrNull() }.id.value)
            // The backend lists only that one group, so the retry did not create a duplicate.
            assertEquals(listOf(signed), a.backend.listGroups().getOrThrow().map { it.id })
        }
    }

    @Test
    fun approvedJoinRequestAddsTheMemberToTheSubgroup() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val (a, b, c) = listOf("a", "b", "c").map(runtimes::start)
            ready(a, b, c)
            val group = a.groupsClient.create("Builders", setOf(b.user()), null).getOrThrow().id
            val community = a.communities.create("Makers", "Local makers").getOrThrow()
            a.communities.addSubgroup(community.id, AddCommunitySubgroup(group.value, "Builders", true, false)).getOrThrow()
            // c must become a community member, by invitation and acceptance, before it asks to
            // join the subgroup.
            a.communities.invite(community.id, c.user()).getOrThrow()
            c.communities.accept(community.id).getOrThrow()
            // requestJoin returns the community with its pending requests, and the single one is
            // c's.
            val request = c.communities.requestJoin(community.id, group.value).getOrThrow().requests.single()

            val approved = a.communities.approve(community.id, request).getOrThrow()
            // Approving the request removes it from the pending list and adds c to the group
            // itself.
            assertTrue(approved.requests.isEmpty())
            assertTrue(c.user() in a.groupsClient.profile(group).getOrThrow().members.map { it.user })
        }
    }

    @Test
    fun callIsPlacedAnsweredAndEndedWithACallLogOnBothSides() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val a = runtimes.start("a", callMedia = LoopbackWebRtcFactory())
            val b = runtimes.start("b", callMedia = LoopbackWebRtcFactory())
            ready(a, b)
            // start reports whether the call was placed; b must then see it ringing as an incoming
            // call before it can accept.
            assertTrue(a.calls.start(b.user(), video = false))
            eventually { b.calls.current.value?.takeIf { it.phase == AppCallPhase.RINGING_IN } }
            b.calls.accept()
            for (side in listOf(a, b)) eventually { side.calls.current.value?.takeIf { it.phase == AppCallPhase.CONNECTED } }
            a.calls.end()
            for (side in listOf(a, b)) {
                val ended = eventually { side.calls.current.value?.takeIf { it.phase == AppCallPhase.ENDED } }
                // lastFailure is the assertion message, so a failed check shows why that side's
                // call ended differently.
                assertEquals(AppCallEnd.COMPLETED, ended.end, side.calls.lastFailure)
                // Each side must hold exactly one call log; singleOrNull yields null while there
                // is none, or more than one, so eventually keeps waiting.
                val log = eventually { checkNotNull(side.services).repositories.getAllCalls().getOrThrow().singleOrNull() }
                assertEquals(CallEndReason.NORMAL, log.endReason)
            }
        }
    }

    @Test
    fun fileSentInAChatIsOpenedByThePeer() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val (a, b, conversation) = runtimes.pair()
            val bytes = "minutes of the meeting".encodeToByteArray()
            a.directFiles.attach(conversation, GroupPickedFile(bytes, "text/plain", "minutes.txt")).getOrThrow()
            // files lists entries as message and name pairs; this waits until b sees the first
            // one.
            val (message, name) = eventually { b.directFiles.files(conversation).getOrNull()?.entries?.firstOrNull() }
            assertEquals("minutes.txt", name)
            // The bytes b downloads for that message must equal the bytes a attached.
            assertContentEquals(bytes, b.directFiles.attachment(message).getOrThrow().bytes)
        }
    }

    @Test
    fun assistantAnswersThroughTheModel() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val a = runtimes.start("a")
            // modelWorkspace stays null until the assistant is available, so this waits for it.
            val assistant = eventually { a.modelWorkspace }
            assistant.remember("The launch review moved to Friday afternoon.").getOrThrow()
            val reply = assistant.send("When is the launch review?", "TALK", false, ModelPersona()).getOrThrow()
            // The answer must repeat the remembered sentence word for word.
            assertEquals("The launch review moved to Friday afternoon.", reply.answer.text)
        }
    }

    @Test
    fun unpaidAccountIsRefusedOnceTheFreeAllowanceIsUsed() = runBlocking {
        DevelopmentRuntimes().use { runtimes ->
            val a = runtimes.start("a")
            val assistant = eventually { a.modelWorkspace }
            val free = assistant.quota().getOrThrow()
            assertEquals(ModelEntitlement.FREE, free.entitlement)
            // Uses up exactly the remaining free allowance, and every one of these sends must
            // succeed.
            repeat(free.remainingFreeUserMessages) { assistant.send("Question $it about the plan?", "ASK", true, ModelPersona()).getOrThrow() }
            // The next send must fail with ALLOWANCE_EXHAUSTED, and afterwards the entitlement is
            // still FREE, so the refusal does not change the account.
            val refused = assistant.send("One more question?", "ASK", true, ModelPersona()).exceptionOrNull()
            assertEquals(ModelFailure.ALLOWANCE_EXHAUSTED, (refused as ModelException).reason)
            assertEquals(ModelEntitlement.FREE, assistant.quota().getOrThrow().entitlement)
        }
    }
}
