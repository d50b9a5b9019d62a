package com.daldato.ui.chats

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * A single stateless object is enough, since it always sets the same mode.
 */
internal object SelectionBarLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    // Marks the selection bar as a polite live region so screen readers announce its changes.
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Polite mode waits for current speech to end before announcing a change.
        receiver.liveRegion = LiveRegionMode.Polite
    }
}
