package com.daldato.ui.vaya

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.daldato.ui.components.PlatformDropdownMenuItem

// Overflow menu of the conversation screen; each action is remembered once.
internal class VayaConversationMenuItems(
    private val menuOpen: MutableState<Boolean>,
    private val sheet: MutableState<VayaSheet>,
    private val confirmDelete: MutableState<Boolean>,
) {
    /**
     * Emits four items in a fixed order; reordering these calls reorders the visible menu.
     */
    @Composable
    fun ColumnScope.invoke() {
        // Wrapping each action in remember keeps one instance across recompositions, so the menu
        // items see a stable callback and can skip recomposing.
        PlatformDropdownMenuItem(vayaMenuLabel2, remember { VayaConversationMenuAction1(menuOpen, sheet) })
        PlatformDropdownMenuItem(vayaMenuLabel3, remember { VayaConversationMenuAction2(menuOpen, sheet) })
        // This action only receives menuOpen, so it cannot change the sheet or delete state.
        PlatformDropdownMenuItem(vayaMenuLabel4, remember { VayaConversationMenuAction3(menuOpen) })
        PlatformDropdownMenuItem(vayaMenuLabel5, remember { VayaConversationMenuAction4(menuOpen, confirmDelete) })
    }
}
