/*
 * Sends the revocation-unavailable string to onUnavailable whenever this no-argument callback is
 * invoked.
 */
package com.daldato.ui.settings

import com.daldato.ui.localization.Strings

private class DeviceRowUnavailableAction(
    private val onUnavailable: (String) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        onUnavailable(Strings.revocation_unavailable)
    }
}
