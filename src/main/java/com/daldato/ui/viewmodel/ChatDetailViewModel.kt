/*
 * Holds the screen state for one conversation as state flows: the conversation, its recent
 * messages, the contact list, the draft, the reply target and the loading, sending, error and
 * notice flags. All three loads run on construction, and again each time the optional secure
 * sender reports changes. Sending, deleting, read marking and blocking all go through that sender;
 * when it is absent these actions post a notice or error instead. Each repository or sender call
 * runs in a coroutine on the given scope, and most actions end by reloading messages or contacts
 * so the flows follow stored state. The draft is mirrored into SessionDraftMemory under the
 * conversation id, so a new instance for the same chat starts with it.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatDetailViewModel(private val repositories: RepositoriesImpl, private val conversationId: ConversationId, private val currentDeviceId: DeviceId?, private val scope: CoroutineScope, private val secureSender: SecureMessageSender? = null) : ViewModel() {
    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    /**
     * Ids from the last successful delete-for-everyone batch; each message load turns their
     * delivery states into a notice until a new deletion or clearNotice empties the set.
     */
    private val trackedDeletionIds = MutableStateFlow<Set<MessageId>>(emptySet())
    /**
     * A concurrent set, because loads run in separate coroutines; add returns false for an id
     * already present, so each message is marked at most once per instance.
     */
    private val markedRead = ConcurrentHashMap.newKeySet<MessageId>()
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    private val _conversation = MutableStateFlow<Conversation?>(null)
    val conversation: StateFlow<Conversation?> = _conversation.asStateFlow()

    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    private val _draft = MutableStateFlow("")
    val draft: StateFlow<String> = _draft.asStateFlow()

    private val _replyTarget = MutableStateFlow<MessageId?>(null)
    val replyTarget: StateFlow<MessageId?> = _replyTarget.asStateFlow()

    private val _notice = MutableStateFlow<String?>(null)
    val notice: StateFlow<String?> = _notice.asStateFlow()

    init {
        SessionDraftMemory.get(conversationId)?.let { _draft.value = it }
        // Each emission reloads messages, conversation and contacts, so the sender's own writes
        // (sends, read marks, deletions) show up without an explicit reload.
        secureSender?.let { sender ->
            scope.launch {
                sender.changes.collect {
                    loadMessages()
                    loadConversation()
                    loadContacts()
                }
            }
        }
        loadConversation()
        loadMessages()
        loadContacts()
    }

    /** Secure sending is available only when a secure sender is present. */
    val canSend: Boolean get() = secureSender != null

    /** This device's id. */
    val deviceId: DeviceId? get() = currentDeviceId

    /** Own devices known to the secure sender, plus this device. */
    val ownDevices: Set<DeviceId> get() = (secureSender?.ownDevices() ?: emptySet()) + listOfNotNull(currentDeviceId)

    fun loadConversation() {
        scope.launch {
            repoCall {
                repositories.getById(conversationId)
            }.onSuccess { _conversation.value = it }
                .onFailure { _error.value = Strings.err_load_conversation }
        }
    }

    fun loadMessages() {
        scope.launch {
            _isLoading.value = true
            _error.value = null
            repoCall {
                repositories.getVisibleByConversation(conversationId, 50, 0)
            }.onSuccess { msgs ->
                val visible = secureSender?.visible(msgs) ?: msgs
                // Messages deleted only for this user are dropped even when the repository returns
                // them, and reversed() flips the repository's order; a message whose projection
                // fails is shown as stored.
                _messages.value = visible.filter { it.deletedScope != DeleteScope.FOR_ME }.reversed().map { msg ->
                    secureSender?.project(msg)?.getOrNull() ?: msg
                }
                // Each received message is marked read once while this chat is open; marking bumps
                // the sender's changes, which reload this list. A failed mark is left.
                val own = ownDevices
                _messages.value.filter { it.senderDeviceId !in own && markedRead.add(it.messageId) }
                    .forEach { secureSender?.markRead(it.messageId) }
                val deliveries = trackedDeletionIds.value.flatMap { id ->
                    secureSender?.deletionDeliveries(id)?.getOrNull().orEmpty()
                }
                if (deliveries.isNotEmpty()) {
                    // REJECTED wins over everything, then all APPLIED counts as acknowledged; for
                    // example [APPLIED, REJECTED] gives deletion_rejected, [APPLIED, APPLIED]
                    // gives deletion_acknowledged, and any other mix stays pending. With no
                    // deliveries the notice is left unchanged.
                    _notice.value = when {
                        deliveries.any { it == DeletionDelivery.REJECTED } ->
                            Strings.deletion_rejected
                        deliveries.all { it == DeletionDelivery.APPLIED } ->
                            Strings.deletion_acknowledged
                        else -> Strings.deletion_pending
                    }
                }
                // The loading flag is cleared only inside the two result callbacks, so both paths
                // must reset it.
                _isLoading.value = false
            }.onFailure {
                _error.value = Strings.err_load_messages
                _isLoading.value = false
            }
        }
    }

    private fun loadContacts() {
        scope.launch {
            repoCall { repositories.getAllContacts() }
                .onSuccess { _contacts.value = it }
        }
    }

    fun onDraftChange(text: String) {
        _draft.value = text
        SessionDraftMemory.put(conversationId, text)
    }

    fun saveDraft() {
        SessionDraftMemory.put(conversationId, _draft.value)
    }

    fun sendMessage() {
        sendMessageInternal(quiet = false)
    }

    fun sendQuietly() {
        sendMessageInternal(quiet = true)
    }

    private fun sendMessageInternal(quiet: Boolean) {
        // Draft and reply target are read before launching, so edits made while the send runs do
        // not change the message being sent.
        val content = _draft.value
        if (content.isBlank()) return
        val sender = secureSender
        if (sender == null) {
            // No secure sender: report it and send nothing.
            _notice.value = Strings.secure_sending_unavailable
            return
        }
        val reply = _replyTarget.value
        scope.launch {
            _isSending.value = true
            _error.value = null
            (if (quiet) sender.sendQuietText(conversationId, content, reply)
            else sender.sendText(conversationId, content, reply))
                .onSuccess {
                    // Draft, saved draft and reply target are cleared only on success; a failed
                    // send keeps them so the user can retry.
                    loadMessages()
                    _draft.value = ""
                    SessionDraftMemory.put(conversationId, "")
                    _replyTarget.value = null
                }.onFailure {
                    _error.value = Strings.err_send_message
                }
            // Runs after either callback, so the sending flag drops whether the send succeeded or
            // failed.
            _isSending.value = false
        }
    }

    fun startReply(id: MessageId) { _replyTarget.value = id }
    fun cancelReply() { _replyTarget.value = null }

    fun deleteForMe(id: MessageId) {
        deleteMessages(listOf(id), DeleteScope.FOR_ME)
    }

    fun deleteForEveryone(ids: List<MessageId>) {
        deleteMessages(ids, DeleteScope.FOR_EVERYONE)
    }

    private fun deleteMessages(ids: List<MessageId>, scope2: DeleteScope) {
        scope.launch {
            // Cleared first, so delivery states from an earlier batch cannot feed the notice for
            // this one.
            trackedDeletionIds.value = emptySet()
            val sender = secureSender
            if (sender == null) { _error.value = Strings.err_delete_message; return@launch }
            val accepted = linkedSetOf<MessageId>()
            var failed = false
            // Stops at the first failed deletion.
            for (id in ids.distinct()) {
                val result = repoCall { sender.deleteMessage(id, scope2) }
                if (result.isFailure) { failed = true; break }
                accepted += id
            }
            if (failed) {
                _notice.value = Strings.err_delete_message
            } else if (scope2 == DeleteScope.FOR_EVERYONE && accepted.isNotEmpty()) {
                trackedDeletionIds.value = accepted
                _notice.value = Strings.deletion_pending
            }
            // Reached on success and on failure, so the list always reflects whatever deletions
            // went through; only the missing-sender path skips it.
            loadMessages()
        }
    }

    fun blockCounterpart() = setCounterpartBlocked(true)

    fun unblockCounterpart() = setCounterpartBlocked(false)

    private fun setCounterpartBlocked(blocked: Boolean) {
        // Resolved from the current conversation and contacts snapshot, so it can be null if those
        // loads have not finished yet.
        val user = ChatPresentation.counterpartContact(_conversation.value, _contacts.value)
        if (user == null) {
            _notice.value = Strings.block_unavailable_no_contact
            return
        }
        scope.launch {
            repoCall {
                // A missing sender becomes a failed result inside repoCall and is reported as a
                // block error.
                val privacy = secureSender
                    ?: return@repoCall Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                privacy.setBlocked(checkNotNull(user.contactUserId), blocked)
            }.onSuccess {
                loadContacts()
                // Unblocking clears any notice rather than posting a confirmation.
                _notice.value = if (blocked) Strings.contact_blocked else null
            }.onFailure {
                _error.value = Strings.err_block_contact
            }
        }
    }

    fun showNotice(text: String) { _notice.value = text }
    /**
     * Also clears tracked deletion ids, so later reloads do not bring the deletion notice back.
     */
    fun clearNotice() { trackedDeletionIds.value = emptySet(); _notice.value = null }
    fun clearError() { _error.value = null }
}
