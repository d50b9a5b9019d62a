/*
 * Handles one button whose job depends on its title text. It either calls the leave callback or
 * ends an in-progress add and clears its selection.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings

internal class LeaveOrCancelClick(
    private val title: String,
    private val onLeft: () -> Unit,
    private val adding: MutableState<Boolean>,
    private val selected: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        // The choice is made by comparing the title with the localized leave text, so that title
        // must be passed in unchanged.
        if (title == Strings.leave_group) {
            onLeft()
        } else if (adding.value) {
            adding.value = false
            // Clearing the selection means a later add starts with nothing selected.
            selected.value = emptyList()
        }
    }
}
