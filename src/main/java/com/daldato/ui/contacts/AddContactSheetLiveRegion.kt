package com.daldato.ui.contacts

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/** Marks the add-contact result text as a polite live region so updates are announced. */
internal object AddContactSheetLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Polite lets current speech finish before the new result text is read out.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) { receiver.liveRegion = LiveRegionMode.Polite }
}
