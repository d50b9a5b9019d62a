package com.daldato.ui.calls

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Semantics for the call-option buttons: marks them as a polite live region so that
 * screen readers announce their changes.
 */
internal val CallOptionLiveRegionPolite: SemanticsPropertyReceiver.() -> Unit = {
    liveRegion = LiveRegionMode.Polite
}
