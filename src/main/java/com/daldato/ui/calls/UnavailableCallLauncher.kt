package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/**
 * The fallback when no platform launcher is installed: every launch resolves to
 * [CallLaunchResult.Unavailable] with the reason.
 */
internal object UnavailableCallLauncher : CallLauncher {
    override fun availability(mode: CallMode): CallAvailability =
        when (mode) {
            // Mobile mode gets its own reason; every other mode reports that app calls are
            // unavailable.
            CallMode.MOBILE -> CallAvailability.Unavailable(Strings.mobile_call_unsupported)
            else -> CallAvailability.Unavailable(Strings.app_calls_unavailable)
        }

    /**
     * The number is ignored; the result is always Unavailable.
     */
    override fun startMobileCall(number: String): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.mobile_call_unsupported)

    /**
     * Target and video flag are ignored.
     */
    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult =
        CallLaunchResult.Unavailable(Strings.app_calls_unavailable)
}
