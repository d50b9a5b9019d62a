package com.daldato.ui.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.settings.SettingsSection

/**
 * Desktop navigation state: the selected route, per-section selection,
 * and the layout state, held as snapshot state.
 */
internal class DesktopNavigator(initialRoute: String = NavRoutes.CHATS) {

    /** Selected top-level route (drives the content pane and the rail). */
    var currentRoute by mutableStateOf(initialRoute)
        /**
         * Only navigate and openConversation change the route, so every route set from outside
         * passes through the TOP_LEVEL check.
         */
        private set

    /** Selection per section, so section switches restore context. */
    var selectedConversation by mutableStateOf<ConversationId?>(null)
    var chatsDetail by mutableStateOf(ChatsDetail.CHAT)
    var selectedContact by mutableStateOf<ContactId?>(null)
    var selectedCall by mutableStateOf<CallId?>(null)

    /** Active settings section (null = section list, no detail). */
    var selectedSettings by mutableStateOf<SettingsSection?>(null)

    /** List-pane width (null = responsive default). */
    var listPaneWidthDp by mutableStateOf<Float?>(null)

    /** Conversation info panel open state. */
    var infoPanelOpen by mutableStateOf(true)

    /** Select a top-level destination. Unknown routes are ignored. */
    fun navigate(route: String) {
        // A route outside TOP_LEVEL leaves currentRoute unchanged rather than selecting a pane
        // with no content.
        if (route in NavRoutes.TOP_LEVEL) currentRoute = route
    }

    /** Open a conversation: select it and land on the thread. */
    fun openConversation(id: ConversationId) {
        selectedConversation = id
        // Reset to the thread so opening a conversation never lands on a stale info or assistant
        // pane left from earlier.
        chatsDetail = ChatsDetail.CHAT
        // The route is set last; the conversation and pane are already chosen when the Chats
        // section shows.
        currentRoute = NavRoutes.CHATS
    }

    /** Ctrl/Cmd+1..4 jump between top-level sections. */
    fun handleShortcut(event: KeyEvent): Boolean {
        // Only key-down counts, so one press navigates once instead of again on key-up.
        if (event.type != KeyEventType.KeyDown) return false
        // Ctrl or Meta is accepted, covering Ctrl on Windows/Linux and Cmd on macOS.
        if (!event.isCtrlPressed && !event.isMetaPressed) return false
        val route = when (event.key) {
            Key.One -> NavRoutes.CHATS
            Key.Two -> NavRoutes.CALLS
            Key.Three -> NavRoutes.CONTACTS
            Key.Four -> NavRoutes.SETTINGS
            else -> return false
        }
        // Returning true marks the event consumed so digit shortcuts do not also reach focused
        // text fields.
        navigate(route)
        return true
    }
}
