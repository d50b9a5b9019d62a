/*
 * Builds the four entries of the conversation's overflow menu, each bound to an action object
 * built from the caller's shared states: the menu-open flag, the active sheet and the delete
 * confirmation. The actions change those states, and the caller reads them to close the menu, open
 * sheets or ask before deleting.
 */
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
    @Composable
    fun ColumnScope.invoke() {
        PlatformDropdownMenuItem(vayaPersonalizeLabel, remember { VayaPersonalizeAction(menuOpen, sheet) })
        PlatformDropdownMenuItem(vayaManageMemoryLabel, remember { VayaManageMemoryAction(menuOpen, sheet) })
        // The temporary-chat action is given only the menu flag.
        PlatformDropdownMenuItem(vayaTemporaryChatLabel, remember { VayaTemporaryChatAction(menuOpen) })
        PlatformDropdownMenuItem(vayaDeleteConversationLabel, remember { VayaDeleteConversationAction(menuOpen, confirmDelete) })
    }
}
