/*
 * A click callback that switches the caller's sheet state to the modes sheet.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class VayaConversationModesSheet(
    private val sheet: MutableState<VayaSheet>,
) : () -> Unit {
    override fun invoke() {
        sheet.value = VayaSheet.MODES
    }
}
