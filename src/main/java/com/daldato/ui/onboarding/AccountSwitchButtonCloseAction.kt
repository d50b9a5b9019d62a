/*
 * Callable that clears the open flag it was given.
 */
package com.daldato.ui.onboarding

import androidx.compose.runtime.MutableState

private class AccountSwitchButtonCloseAction(
    private val openState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Compose recomposes everything that reads this state.
        openState.value = false
    }
}
