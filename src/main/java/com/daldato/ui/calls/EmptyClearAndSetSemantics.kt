package com.daldato.ui.calls

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** A `clearAndSetSemantics` block that sets no replacement properties. */
internal val EmptyClearAndSetSemantics: SemanticsPropertyReceiver.() -> Unit = { }
