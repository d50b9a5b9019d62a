package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Looks up the typed identifier and shows the outcome as a localized message. */
internal class AddContactSheetSearchAction(
    private val lookup: ContactLookup?,
    private val scope: CoroutineScope,
    private val busyDelegate: MutableState<Boolean>,
    private val identifierDelegate: MutableState<String>,
    private val resultDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Nothing to do while no lookup is available.
        val l = lookup ?: return
        // Busy is set before launching so the sheet reflects the pending lookup at once.
        setAddContactSheetBusy(busyDelegate, true)
        scope.launch {
            // The identifier is read and trimmed inside the coroutine, so it uses the value
            // current when the coroutine runs, not when tapped.
            setAddContactSheetResult(resultDelegate, contactRequestMessage(l.addByIdentifier(getAddContactSheetIdentifier(identifierDelegate).trim()), Strings.add_contact_done))
            // Busy is cleared only after the result is stored; if the lookup throws, this line is
            // skipped.
            setAddContactSheetBusy(busyDelegate, false)
        }
    }
}
