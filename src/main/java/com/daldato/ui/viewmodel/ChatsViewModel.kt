package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatsViewModel(
    private val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    // Never mutated. The effective own-identity set is derived on each read
    // in [ownDevices] (safe-call, so a missing sender is tolerated).
    val currentDeviceId: DeviceId? = null,
    private val secureSender: SecureMessageSender? = null,
) : ViewModel() {
    private val _conversations = MutableStateFlow<List<Conversation>>(emptyList())
    val conversations: StateFlow<List<Conversation>> = _conversations.asStateFlow()

    // Per-conversation last message, projected through the secure sender when
    // one is present. Conversations without a loadable last message have no entry.
    private val _lastMessages = MutableStateFlow<Map<ConversationId, Message?>>(emptyMap())
    val lastMessages: StateFlow<Map<ConversationId, Message?>> = _lastMessages.asStateFlow()

    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()

    // Own-identity set = currentDeviceId + the secure sender's own devices.
    // Recomputed on every read; nothing is cached or mutated here.
    val ownDevices: Set<DeviceId>
        get() = ((secureSender?.ownDevices() ?: emptySet()) + listOfNotNull(currentDeviceId))

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // Reload the conversation list whenever the secure sender reports a change.
        secureSender?.let { s ->
            scope.launch {
                s.changes.collect {
                    // Each change triggers a full reload, so several rapid changes start several
                    // overlapping loads; the last one to finish wins.
                    loadConversations()
                }
            }
        }
        // Runs after the collector is launched, giving an initial list even when no secure sender
        // exists.
        loadConversations()
    }

    fun loadConversations() {
        scope.launch {
            // Loading is cleared on both outcomes below; the error from a previous call is reset
            // first.
            _isLoading.value = true
            _error.value = null
            // Contacts are loaded independently: a failure here sets no error and does not stop
            // the conversation load below.
            repoCall { repositories.getAllContacts() }
                .onSuccess { _contacts.value = it }
            repoCall { repositories.getAll() }.fold(
                onSuccess = { convos ->
                    _conversations.value = convos
                    // Resolve + project each conversation's last message once.
                    // A dangling/missing id gets no preview.
                    val previews = HashMap<ConversationId, Message?>()
                    for (convo in convos) {
                        val mid = convo.lastMessageId ?: continue
                        // A failed or missing lookup skips only this conversation; the other
                        // previews are still built and published.
                        val msg = repoCall { repositories.getById(mid) }.getOrNull() ?: continue
                        // If projection fails or there is no secure sender, the raw message is
                        // shown rather than dropping the preview.
                        previews[convo.conversationId] = secureSender?.project(msg)?.getOrNull() ?: msg
                    }
                    _lastMessages.value = previews
                    _isLoading.value = false
                },
                onFailure = {
                    _error.value = Strings.err_load_conversations
                    _isLoading.value = false
                },
            )
        }
    }

    private fun updateConversation(updated: Conversation) {
        // All conversation-state changes go through the same path: persist the
        // change first, then eagerly refresh the list.
        scope.launch {
            // The list is refreshed only after the update succeeds; on failure the on-screen state
            // stays unchanged.
            repoCall { repositories.update(updated) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_update_conversation }
        }
    }

    /**
     * Reads the last loaded snapshot, so toggles on an id not yet loaded are silently ignored.
     */
    private fun find(id: ConversationId): Conversation? = _conversations.value.find { it.conversationId == id }

    fun togglePinned(id: ConversationId) {
        // The toggle is computed from the snapshot, so two quick toggles before a reload can both
        // flip the same stale value.
        val c = find(id) ?: return
        updateConversation(c.copy(pinned = !c.pinned))
    }

    fun toggleArchived(id: ConversationId) {
        val c = find(id) ?: return
        updateConversation(c.copy(archived = !c.archived))
    }

    fun toggleMuted(id: ConversationId) {
        val c = find(id) ?: return
        updateConversation(
            c.copy(
                settings =
                    c.settings.copy(notificationsEnabled = !c.settings.notificationsEnabled),
            ),
        )
    }

    fun createConversation(conversation: Conversation) {
        scope.launch {
            repoCall { repositories.insert(conversation) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_create_conversation }
        }
    }

    fun deleteConversation(conversationId: ConversationId) {
        scope.launch {
            repoCall { repositories.delete(conversationId) }
                .onSuccess { loadConversations() }
                .onFailure { _error.value = Strings.err_delete_conversation }
        }
    }

    /**
     * Called by the UI once an error has been shown; otherwise it persists until the next load
     * starts.
     */
    fun clearError() {
        _error.value = null
    }
}
