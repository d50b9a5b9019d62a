package com.daldato.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.daldato.ui.viewmodel.ChatDetailViewModel

@Composable
internal fun ChatsPaneDisposeEffect(vm: ChatDetailViewModel, screens: DesktopScreens) {
    // Keyed on vm, so this runs when the view model changes or leaves composition; the draft is
    // saved before the list reloads.
    DisposableEffect(vm) {
        onDispose {
            vm.saveDraft()
            // Reload the chat list on leaving the open chat so its previews are current.
            screens.chats.loadConversations()
        }
    }
}
