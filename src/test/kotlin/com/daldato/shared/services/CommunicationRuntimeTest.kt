/*
 * Runs end-to-end scenarios between communication runtimes on a local backend through
 * withRuntimes, which gives each test fresh runtimes and closes them afterwards. Most tests start
 * two accounts that share a conversation with pair(), act on one side, then poll with eventually
 * until the other side shows the result, since delivery is asynchronous. The backup test restarts
 * the same installation with its local data gone. The last test runs the backend in release mode,
 * signs in two devices of one account by e-mail code and links them.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.MessageStatus
import com.daldato.ui.settings.RuntimeDeviceLinking
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CommunicationRuntimeTest {
    @Test
    fun textIsReceivedShownAndAnswered() = withRuntimes { runtimes ->
        val (a, b, conversation) = runtimes.pair()
        a.sendText(conversation, "hello from a").getOrThrow()
        // singleOrNull yields null if the text shows up twice, so a duplicate delivery keeps the
        // poll waiting until it times out.
        eventually { b.shown(conversation).singleOrNull { it.plaintextCache?.content == "hello from a" } }
        b.sendText(conversation, "hello back").getOrThrow()
        eventually { a.shown(conversation).firstOrNull { it.plaintextCache?.content == "hello back" } }
    }

    @Test
    fun deleteForEveryoneRemovesTheMessageOnBothSides() = withRuntimes { runtimes ->
        val (a, b, conversation) = runtimes.pair()
        val sent = a.sendText(conversation, "to be deleted").getOrThrow()
        eventually { b.shown(conversation).firstOrNull { it.messageId == sent.messageId } }
        a.deleteMessage(sent.messageId, DeleteScope.FOR_EVERYONE).getOrThrow()
        // The sender's own view is checked at once, without polling, so the local removal must be
        // done by the time deleteMessage returns.
        assertTrue(a.shown(conversation).none { it.messageId == sent.messageId })
        // takeIf turns "still listed" into null, so the poll continues until b's list no longer
        // holds the message.
        eventually { b.shown(conversation).takeIf { shown -> shown.none { it.messageId == sent.messageId } } }
    }

    @Test
    fun readReceiptReachesTheSender() = withRuntimes { runtimes ->
        val (a, b, conversation) = runtimes.pair()
        val readers = checkNotNull(b.services)
        // Read receipts are turned on for the reader before the message is sent.
        readers.privacy.set(b.deviceId, PrivacyPreferences(readReceipts = true))
        val sent = a.sendText(conversation, "read me").getOrThrow()
        eventually { b.shown(conversation).firstOrNull { it.messageId == sent.messageId } }
        // The reader opens the conversation as the chat screen does.
        ChatDetailViewModel(readers.repositories, conversation, b.deviceId, runtimes.scope, runtimes.sender(b))
        // a's messaging can be null while it starts, so the safe calls keep the probe at null
        // until a READ status is stored.
        eventually { a.messaging?.message(sent.messageId)?.getOrNull()?.takeIf { it.status == MessageStatus.READ } }
    }

    @Test
    fun blockedSenderIsNotDelivered() = withRuntimes { runtimes ->
        val (a, b, conversation) = runtimes.pair()
        // b blocks the user id of its peer in this conversation, which is a's account.
        b.setBlocked(b.peers.getValue(conversation).userId, true).getOrThrow()
        val sent = a.sendText(conversation, "blocked").getOrThrow()
        // The relay reports the message delivered once the blocking side has taken and dropped it.
        eventually {
            val messaging = a.messaging ?: return@eventually null
            // The delivery state is refreshed on every poll before the stored status is read.
            messaging.refreshDelivery(sent.messageId).getOrThrow()
            messaging.message(sent.messageId).getOrThrow()?.takeIf { it.status == MessageStatus.DELIVERED }
        }
        assertTrue(b.shown(conversation).none { it.messageId == sent.messageId })
    }

    @Test
    fun disappearingMessageExpiresOnBothSides() = withRuntimes { runtimes ->
        val (a, b, conversation) = runtimes.pair()
        // The disappearing setting is configured only on a; the loop then expects the message to
        // vanish from the repositories of both a and b.
        checkNotNull(a.services).expiry.configure(conversation, 2)
        val sent = a.sendText(conversation, "gone soon").getOrThrow()
        eventually { b.shown(conversation).firstOrNull { it.messageId == sent.messageId } }
        for (side in listOf(a, b)) {
            // The probe inverts the usual sense: it yields Unit once the message is gone and null
            // while it still exists.
            eventually { side.services?.repositories?.getById(sent.messageId)?.getOrThrow().let { if (it == null) Unit else null } }
        }
    }

    @Test
    fun backupRestoresIntoAFreshRuntimeOnlyWithItsCode() = withRuntimes { runtimes ->
        val original = runtimes.start("a")
        eventually { original.messaging }
        original.sendSelf("kept note").getOrThrow()
        val code = original.backups.generateCode().getOrThrow()
        original.backups.confirm(code).getOrThrow()
        original.backups.backUpNow().getOrThrow()
        original.close()

        val fresh = runtimes.start("a", data = "a-reinstalled")
        eventually { fresh.messaging }
        // A well-formed code built from other bytes must be refused as WRONG_CODE and must leave
        // the notes to self empty.
        val wrong = RecoveryCode.format(ByteArray(32) { 7 })
        val refused = fresh.backups.restore(wrong).exceptionOrNull()
        assertEquals(BackupFailure.WRONG_CODE, (refused as BackupException).failure)
        assertNull(fresh.selfEntries.value.firstOrNull())
        // The lowercased code is still accepted, so restore is checked to ignore letter case.
        fresh.backups.restore(code.lowercase()).getOrThrow()
        eventually { fresh.selfEntries.value.firstOrNull { it.text == "kept note" } }
    }

    @Test
    fun noteToSelfReachesTheAccountsSecondDevice() = withRuntimes(release = true) { runtimes ->
        val first = runtimes.signIn("first", "person@daldato.test", mobile = "+14155550100")
        val second = runtimes.signIn("second", "person@daldato.test")
        // The first device, which manages the account's devices, invites the second once it is
        // connected through the settings' linking section; the second approves, and the code it
        // shows is typed on the first.
        eventually { second.status.value.takeIf { it == "CONNECTED" } }
        val inviting = RuntimeDeviceLinking(first)
        val joining = RuntimeDeviceLinking(second)
        // The probe stays null until the list of candidates exists and holds exactly one device.
        val candidate = eventually { inviting.candidates()?.singleOrNull() }
        assertTrue(inviting.invite(candidate))
        eventually { joining.hasRequest().takeIf { it } }
        assertTrue(joining.approve())
        val code = checkNotNull(joining.approvedCode())
        eventually { inviting.awaitingCode().singleOrNull() }
        assertTrue(inviting.confirm(candidate, code))
        first.sendSelf("note to self").getOrThrow()
        eventually { second.selfEntries.value.firstOrNull { it.text == "note to self" } }
    }
}
