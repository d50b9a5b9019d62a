package com.daldato.ui.vaya

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * UI-only holder for the special entry the Chats tab should open, observable as Compose state.
 * Defaults to [ChatsSpecialEntry.VAYA].
 */
object ChatsSpecialEntryState {
    /**
     * Backed by mutableStateOf, so composables reading it recompose when it is assigned. Not
     * persisted, so a new process starts at VAYA.
     */
    var target: ChatsSpecialEntry by mutableStateOf(ChatsSpecialEntry.VAYA)
}
