/*
 * Desktop launcher that refuses every call. Availability reports each mode as unavailable, and
 * both start methods return Unavailable with the matching message.
 */
package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

object DesktopCallLauncher : CallLauncher {

    /**
     * False overrides the interface default of true, so mobile-network calling is reported as
     * absent.
     */
    override val supportsMobileNetwork: Boolean
        get() = false

    override fun availability(mode: CallMode): CallAvailability = when (mode) {
        CallMode.MOBILE -> CallAvailability.Unavailable(Strings.mobile_call_desktop)
        CallMode.SAATVA_AUDIO, CallMode.SAATVA_VIDEO ->
            CallAvailability.Unavailable(Strings.app_calls_unavailable)
    }

    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.app_calls_unavailable)

    override fun startMobileCall(number: String): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.mobile_call_desktop)
}
