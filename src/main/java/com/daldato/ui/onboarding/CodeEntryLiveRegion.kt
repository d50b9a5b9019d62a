package com.daldato.ui.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the code-entry node as a polite live region so screen readers
 * announce its changes.
 */
internal object CodeEntryLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Polite queues the announcement until current speech finishes, so typing a digit does not cut
     * off what the reader is saying.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
