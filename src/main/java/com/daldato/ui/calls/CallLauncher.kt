package com.daldato.ui.calls

interface CallLauncher {
    /** Availability for a mode. */
    fun availability(mode: CallMode): CallAvailability

    /**
     * Failure is reported as Unavailable rather than thrown.
     */
    fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult

    fun startMobileCall(number: String): CallLaunchResult

    /** Whether the platform exposes mobile-network calling at all. */
    val supportsMobileNetwork: Boolean
        get() = true
}
