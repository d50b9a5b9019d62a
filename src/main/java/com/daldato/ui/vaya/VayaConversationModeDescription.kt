/*
 * Sets a node's screen-reader description to the localized mode prompt, a colon, then the label of
 * the session's current mode.
 */
package com.daldato.ui.vaya

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.daldato.ui.localization.Strings

internal object VayaConversationModeDescription : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = Strings.vaya_choose_mode + ": " + modeLabel(VayaSession.mode)
    }
}
