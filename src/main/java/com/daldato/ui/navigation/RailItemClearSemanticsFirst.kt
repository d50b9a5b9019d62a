package com.daldato.ui.navigation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Passing this to clearAndSetSemantics removes the item's own semantics entirely.
 */
private val RailItemClearSemanticsFirst: SemanticsPropertyReceiver.() -> Unit = {
    // Intentionally empty: used with clearAndSetSemantics to drop all semantics.
}
