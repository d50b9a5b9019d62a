/*
 * Turns repository changes and the current call into platform notifications while composed. Each
 * emission of the changes flow reloads settings, conversations, their last messages and contact
 * names, lets NotificationRules pick what to announce, and posts those through the notifier,
 * remembering their IDs. Coming to the foreground withdraws message notifications for every
 * conversation, and the current call's stage decides whether an incoming-call notification is
 * shown or withdrawn.
 */
package com.daldato.ui.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Clock

/**
 * Defaults to null when no provider supplies a notifier.
 */
val LocalPlatformNotifier = staticCompositionLocalOf<PlatformNotifier?> { null }

@Composable
internal fun RuntimeNotifications(
    changes: Flow<Any?>?,
    repositories: RepositoriesImpl,
    ownDevices: () -> Set<DeviceId>,
    settings: AccountSettingsRepository?,
    calls: AppCalls?,
    foreground: Boolean,
    notifier: PlatformNotifier?
) {
    if (notifier == null || changes == null) return
    // Only messages newer than this composition are announced.
    val since = remember { Clock.System.now() }
    val notified = remember { mutableSetOf<MessageId>() }
    // Lets the long-running collector read the latest foreground value without restarting the
    // effect.
    val latestForeground = rememberUpdatedState(foreground)
    LaunchedEffect(changes, notifier) {
        changes.collect {
            // Settings are reloaded on every emission so changes apply at once; a missing
            // repository or failed load leaves notifications enabled.
            val preferences = settings?.load()?.getOrNull()?.settings
            val conversations = repositories.getAll().getOrNull().orEmpty()
            // Maps each conversation ID to its last message, dropping conversations with no last
            // message or a failed lookup.
            val messages = conversations.mapNotNull { summary -> summary.lastMessageId?.let { id ->
                repositories.getById(id).getOrNull()?.let { summary.conversationId to it }
            }}.toMap()
            val names = repositories.getAllContacts().getOrNull().orEmpty().let(ChatPresentation::contactNames)
            NotificationRules.messages(conversations, messages, ownDevices(), names, notified, since, preferences?.notificationsEnabled ?: true, latestForeground.value)
                .forEach {
                    // Recorded so later emissions do not announce the same message again.
                    notified += it.message
                    notifier.message(it.conversation, it.title, Strings.notification_new_message)
                }
            // Keep the set of already-notified messages bounded.
            if (notified.size > 500) notified.clear()
        }
    }
    // Leaves composition when foreground turns false, so this runs once each time the app returns
    // to the foreground.
    if (foreground) LaunchedEffect(Unit) {
        repositories.getAll().getOrNull().orEmpty().forEach { notifier.clearMessages(it.conversationId) }
    }
    if (calls != null) {
        val call by calls.current.collectAsState(null)
        val current = call
        var enabled by remember {
            mutableStateOf(true)
        }
        // Starts at the room seen on first composition, so the first effect run withdraws nothing.
        var lastRoom by remember { mutableStateOf(current?.room) }
        LaunchedEffect(current?.room) {
            // A call notification left over from the previous room is withdrawn.
            lastRoom?.let { if (it != current?.room) notifier.clearCall(it) }
            lastRoom = current?.room
            // Reloaded on each room change, defaulting to enabled.
            enabled = settings?.load()?.getOrNull()?.settings?.callNotificationsEnabled ?: true
        }
        if (current != null) {
            val ringing = NotificationRules.ringing(current.stage, enabled, foreground)
            // Keyed on ringing as well, so a stage change that flips it posts or withdraws the
            // call notification.
            LaunchedEffect(current.room, ringing) {
                if (ringing) {
                    notifier.incomingCall(current.room, calls.nameOf(current.peer), current.video)
                } else {
                    notifier.clearCall(current.room)
                }
            }
        }
    }
}
