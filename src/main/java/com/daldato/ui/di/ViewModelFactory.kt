/*
 * Builds the chat list, chat detail and contacts view models from one set of repositories, device
 * id, coroutine scope and optional secure sender, all given once at construction. The generic
 * create method picks a constructor by the requested class. The top-level function builds a chat
 * detail model bound to a caller-chosen conversation.
 */
package com.daldato.ui.di

import androidx.lifecycle.ViewModel

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SecureMessageSender

import kotlinx.coroutines.CoroutineScope

/**
 * Simple ViewModel factory for dependency injection
 */
class ViewModelFactory(
    private val repositories: RepositoriesImpl,
    private val currentDeviceId: DeviceId?,
    private val scope: CoroutineScope,
    private val secureSender: SecureMessageSender? = null
) {
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matching is by exact class equality, so a subclass of a listed view model falls through
        // to the IllegalArgumentException. The unchecked cast to T holds because each branch
        // builds exactly the class that was compared.
        return when {
            modelClass == ChatsViewModel::class.java -> ChatsViewModel(
                repositories = repositories,
                scope = scope,
                currentDeviceId = currentDeviceId,
                secureSender = secureSender
            )
            // Built with an empty conversation id; use createChatDetailViewModel() for a specific conversation
            modelClass == ChatDetailViewModel::class.java -> ChatDetailViewModel(
                repositories = repositories,
                conversationId = ConversationId(""),
                currentDeviceId = currentDeviceId,
                scope = scope,
                secureSender = secureSender
            )
            // Unlike the other two branches, the contacts model receives no device id.
            modelClass == ContactsViewModel::class.java -> ContactsViewModel(
                repositories = repositories,
                scope = scope,
                secureSender = secureSender
            )
            else -> throw IllegalArgumentException("Unknown ViewModel class: $modelClass")
        } as T
    }
}

/**
 * Creates a ChatDetailViewModel for the given conversationId
 */
fun createChatDetailViewModel(
    repositories: RepositoriesImpl,
    conversationId: ConversationId,
    currentDeviceId: DeviceId?,
    scope: CoroutineScope,
    secureSender: SecureMessageSender? = null
): ChatDetailViewModel {
    // Takes the same arguments as the chat detail branch of create, except that the caller's
    // conversation id replaces the empty one.
    return ChatDetailViewModel(
        repositories = repositories,
        conversationId = conversationId,
        currentDeviceId = currentDeviceId,
        scope = scope,
        secureSender = secureSender
    )
}
