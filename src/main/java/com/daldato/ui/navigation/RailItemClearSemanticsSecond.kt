package com.daldato.ui.navigation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Same empty block as the first; clearAndSetSemantics with it drops all child semantics.
 */
private val RailItemClearSemanticsSecond:
        androidx.compose.ui.semantics.SemanticsPropertyReceiver.() -> Unit = {
    // Intentionally empty: used with clearAndSetSemantics to drop all semantics.
}
