package com.daldato.ui.groups

/**
 * Placeholder handler for slots needing a callback.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
