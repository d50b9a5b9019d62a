package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.UserId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the Calls log. Direction is derived from `initiatorDeviceId` vs this device: a call started
 * here is [CallDirection.OUTGOING], any other is [CallDirection.INCOMING], and without a known device
 * it is [CallDirection.UNKNOWN].
 */
class CallsViewModel(
    private val repositories: RepositoriesImpl,
    private val currentDeviceId: DeviceId?, // null → direction not resolvable
    private val scope: CoroutineScope,
    /** Fires when the call set changes elsewhere so the log reloads while open. Null disables it. */
    changes: Flow<*>? = null,
) : ViewModel() {
    private val _calls = MutableStateFlow<List<Call>>(emptyList())
    val calls: StateFlow<List<Call>> = _calls.asStateFlow()
    /** [_calls] pre-mapped to render-ready rows: the name-map + direction derivation runs once per load. */
    private val _items = MutableStateFlow<List<CallLogItemUi>>(emptyList())
    val items: StateFlow<List<CallLogItemUi>> = _items.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        load()
        // Each emission triggers a full reload; overlapping loads are not cancelled, so the last
        // one to finish wins.
        changes?.let { scope.launch { it.collect { load() } } }
    }

    fun load() {
        scope.launch {
            // Clearing the error at the start means a retry hides a stale message while loading.
            _isLoading.value = true; _error.value = null
            // Name map: the log shows known-contact names, not user ids.
            val names = repoCall { repositories.getAllContacts() }
                .map { ChatPresentation.contactNames(it) }
                .getOrDefault(emptyMap())
            // Runs after the name map resolves, so rows are built with names; a contact-load
            // failure still lets the log show, just with the fallback label.
            repoCall { repositories.getRecent(100) }
                .onSuccess {
                    _calls.value = it
                    // Both flows update in this order on success, so findCall sees the same set
                    // the rows were built from.
                    _items.value = it.map { c -> toItem(c, names) } // precompute once per load
                    _isLoading.value = false
                }
                .onFailure { _error.value = Strings.err_load_calls; _isLoading.value = false }
        }
    }

    /** [Call] → its render-ready row. Direction comes from `initiatorDeviceId` vs this device; absent
     *  recording/transcript/summary refs map to false. */
    private fun toItem(c: Call, names: Map<UserId, String>): CallLogItemUi {
        // Participants whose user id is missing from the contact map are dropped, so a call with
        // no known contacts falls back to the unknown-contact label.
        val names2 = c.participants.mapNotNull { names[it.userId] }
        val connected = c.connectedAt
        val ended = c.endedAt
        return CallLogItemUi(
            callId = c.callId,
            title = names2.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: Strings.unknown_contact,
            isVideo = c.type == CallType.VOIP_VIDEO ||
                c.type == CallType.GROUP_VOIP_VIDEO,
            isGroup = c.type == CallType.GROUP_VOIP_AUDIO ||
                c.type == CallType.GROUP_VOIP_VIDEO,
            direction = when {
                // This check must come first: otherwise a null device id could compare against a
                // null initiator and mark the call outgoing.
                currentDeviceId == null -> CallDirection.UNKNOWN
                c.initiatorDeviceId == currentDeviceId -> CallDirection.OUTGOING
                else -> CallDirection.INCOMING
            },
            missed = c.endReason == CallEndReason.MISSED,
            startedAt = c.startedAt,
            durationMs = if (connected != null && ended != null) {
                (ended - connected).inWholeMilliseconds
            } else null,
            hasRecording = c.recordingRef != null,
            hasTranscript = c.transcriptRef != null,
            hasSummary = c.summaryRef != null,
            participantUserIds = c.participants.map { it.userId }.distinct(),
        )
    }

    /**
     * Searches only the most recently loaded calls, so an id older than the last 100 returns null.
     */
    fun findCall(id: CallId): Call? =
        _calls.value.firstOrNull { it.callId == id }
}
