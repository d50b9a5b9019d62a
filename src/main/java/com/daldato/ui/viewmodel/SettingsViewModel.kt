/*
 * Holds the settings screen's state: devices, blocked contacts, backups, consents, a loading flag
 * and an error message, each a read-only StateFlow over a mutable one. load fetches the four lists
 * one after another in a single coroutine, and a failed fetch leaves that list as it was. When a
 * secure sender is given, its change stream refreshes the blocked list, and unblock goes through
 * the sender before reloading.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.BackupMetadata
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Device
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    internal val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    internal val secureSender: SecureMessageSender? = null,
) : ViewModel() {

    private val _devices = MutableStateFlow<List<Device>>(emptyList())
    val devices: StateFlow<List<Device>> = _devices.asStateFlow()

    internal val _blocked = MutableStateFlow<List<Contact>>(emptyList())
    val blocked: StateFlow<List<Contact>> = _blocked.asStateFlow()

    private val _backups = MutableStateFlow<List<BackupMetadata>>(emptyList())
    val backups: StateFlow<List<BackupMetadata>> = _backups.asStateFlow()

    private val _consents = MutableStateFlow<List<ConsentRecord>>(emptyList())
    val consents: StateFlow<List<ConsentRecord>> = _consents.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Each failed fetch overwrites this value, so if devices and backups both fail, the value ends
     * as the backups message; load clears it first.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // Refresh the blocked list whenever the sender reports a change.
        secureSender?.let { sender ->
            scope.launch {
                // Each emission re-fetches only the blocked list, and a failure is ignored here
                // without setting the error.
                sender.changes.collect {
                    repoCall { repositories.getBlocked() }
                        .onSuccess { _blocked.value = it }
                }
            }
        }
        // Runs after the collector is launched, so the first fill happens at construction.
        load()
    }

    fun load() {
        scope.launch {
            _isLoading.value = true
            _error.value = null
            repoCall { repositories.getAllDevices() }
                .onSuccess { _devices.value = it }
                .onFailure { _error.value = Strings.err_load_devices }
            repoCall { repositories.getBlocked() }
                .onSuccess { _blocked.value = it }
                .onFailure { _error.value = Strings.err_load_blocked }
            repoCall { repositories.listBackups() }
                .onSuccess { _backups.value = it }
                .onFailure { _error.value = Strings.err_load_backups }
            repoCall { repositories.getAllConsents() }
                .onSuccess { _consents.value = it }
                .onFailure { _error.value = Strings.err_load_consents }
            _isLoading.value = false
        }
    }

    fun unblock(contact: Contact) {
        scope.launch {
            repoCall {
                // Without a sender the block returns a failure, which sets the unblock error
                // instead of throwing.
                val sender = secureSender
                    ?: return@repoCall Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                sender.setBlocked(checkNotNull(contact.contactUserId), false)
            }
                .onSuccess { load() }
                .onFailure { _error.value = Strings.err_unblock_contact }
        }
    }

    /**
     * Picks the latest-granted record that has not been revoked. For example, with A revoked, B
     * granted at 2 and C granted at 3, it returns C's mode. It returns null when no record is
     * left.
     */
    fun effectiveCognitiveMode(records: List<ConsentRecord>): CognitiveMode? {
        return records
            .filter { it.revokedAt == null }
            .maxByOrNull { it.grantedAt }
            ?.mode
    }
}
