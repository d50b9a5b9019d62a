package com.daldato.ui.calls

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import com.daldato.ui.localization.Strings

/** Gives the delete button a localized accessible name. */
internal val DeleteButtonDescription: SemanticsPropertyReceiver.() -> Unit = {
    contentDescription = Strings.delete_digit
}
