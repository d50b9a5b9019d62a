/*
 * Stateless provider whose every call returns null, giving callers no AccountSwitchUi.
 */
package com.daldato.ui.onboarding

internal object LocalAccountSwitchUiDefault : () -> AccountSwitchUi? {
    override fun invoke(): AccountSwitchUi? = null
}
