package com.daldato.ui.calls

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.daldato.ui.localization.Strings

/** Gives the dial pad the localized "keypad" accessible name. */
internal val KeypadDescription: SemanticsPropertyReceiver.() -> Unit = {
    contentDescription = Strings.keypad
}
