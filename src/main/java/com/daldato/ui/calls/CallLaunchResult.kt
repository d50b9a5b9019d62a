package com.daldato.ui.calls

sealed interface CallLaunchResult {
    /**
     * The call began inside the app; launchResultMessage shows no message for it.
     */
    data object Started : CallLaunchResult

    /** Ownership left the app for the call app. */
    data object HandedOffToPhoneApp : CallLaunchResult

    /** The requested action could not begin. */
    data class Unavailable(val reason: String) : CallLaunchResult
}
