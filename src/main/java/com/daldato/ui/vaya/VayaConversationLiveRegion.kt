/*
 * A reusable semantics block held as a single object, so every node given it gets the same polite
 * live-region setting.
 */
package com.daldato.ui.vaya

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

// Content changes are announced politely to screen readers.
internal object VayaConversationLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
