/*
 * Holds a UI's contact state as StateFlows and refreshes it from the repositories on the injected
 * coroutine scope. loadContacts fetches every contact, stores the list, then reapplies the current
 * search query so filteredContacts stays in step with contacts. Blocking and unblocking go through
 * the optional secure sender and reload the list on success. When a sender is present, its change
 * stream also triggers a reload. Failures set a localized message in error, which stays until
 * clearError or the next load clears it.
 */
package com.daldato.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ContactsViewModel(
    private val repositories: RepositoriesImpl,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null
) : ViewModel() {
    
    private val _contacts = MutableStateFlow<List<Contact>>(emptyList())
    val contacts: StateFlow<List<Contact>> = _contacts.asStateFlow()
    
    /**
     * Only setSearchQuery writes this, so it is always contacts narrowed by the last query.
     */
    private val _filteredContacts = MutableStateFlow<List<Contact>>(emptyList())
    val filteredContacts: StateFlow<List<Contact>> = _filteredContacts.asStateFlow()
    
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    private val _selectedContact = MutableStateFlow<Contact?>(null)
    val selectedContact: StateFlow<Contact?> = _selectedContact.asStateFlow()
    
    init {
        // Reload whenever the secure sender reports a change
        secureSender?.let { sender ->
            scope.launch {
                // Each emission from the sender starts a full reload, so the list follows changes
                // made elsewhere.
                sender.changes.collect { loadContacts() }
            }
        }
        // The first load runs whether or not a sender was given.
        loadContacts()
    }
    
    fun loadContacts() {
        scope.launch {
            _isLoading.value = true
            _error.value = null
            
            repoCall { repositories.getAllContacts() }
                .onSuccess { contactList ->
                    _contacts.value = contactList
                    // Reapplying the stored query keeps the filter after new data arrives. For
                    // example, with query "an", the filtered list is rebuilt from the fresh
                    // contacts instead of staying on the old ones.
                    setSearchQuery(_searchQuery.value)
                    _isLoading.value = false
                }
                .onFailure { e ->
                    _error.value = Strings.err_load_contacts
                    _isLoading.value = false
                }
        }
    }
    
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // A blank query such as "  " shows the whole list unfiltered.
        if (query.isBlank()) {
            _filteredContacts.value = _contacts.value
        } else {
            val lowerQuery = query.lowercase()
            // Matching is a case-insensitive substring test on display name, user id and phone
            // hash. A null field never matches, because only an explicit true from the null-safe
            // chain counts.
            _filteredContacts.value = _contacts.value.filter { contact ->
                contact.displayName.lowercase().contains(lowerQuery) ||
                contact.contactUserId?.value?.lowercase()?.contains(lowerQuery) == true ||
                contact.phoneHash?.lowercase()?.contains(lowerQuery) == true
            }
        }
    }
    
    fun selectContact(contact: Contact) {
        _selectedContact.value = contact
    }
    
    fun clearSelection() {
        _selectedContact.value = null
    }
    
    fun createContact(contact: Contact) {
    }
    
    fun blockContact(contactId: ContactId) {
        scope.launch {
            // An id missing from the loaded list ends the call silently, with no error set.
            val contact = _contacts.value.find { it.contactId == contactId } ?: return@launch
            repoCall {
                // Without a sender, this failure leads to the same err_update_contact message as a
                // failed block.
                val sender = secureSender ?: return@repoCall Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                sender.setBlocked(checkNotNull(contact.contactUserId), true)
            }
            .onSuccess {
                // On success the whole list is reloaded rather than patched locally.
                loadContacts()
            }
            .onFailure { e ->
                _error.value = Strings.err_update_contact
            }
        }
    }
    
    fun unblockContact(contactId: ContactId) {
        scope.launch {
            val contact = _contacts.value.find { it.contactId == contactId } ?: return@launch
            repoCall {
                val sender = secureSender ?: return@repoCall Result.failure(IllegalStateException("Canonical privacy service unavailable"))
                // Mirrors blockContact, passing false to lift the block.
                sender.setBlocked(checkNotNull(contact.contactUserId), false)
            }
            .onSuccess {
                loadContacts()
            }
            .onFailure { e ->
                _error.value = Strings.err_update_contact
            }
        }
    }
    
    fun clearError() {
        // Only hides the message; contact data is untouched.
        _error.value = null
    }
}
