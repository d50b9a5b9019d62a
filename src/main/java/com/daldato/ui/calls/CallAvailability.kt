package com.daldato.ui.calls

/** Whether a launch is available, and why not when it isn't. */
sealed interface CallAvailability {
    /**
     * A singleton, since availability carries no data.
     */
    data object Available : CallAvailability
    /**
     * The reason is a display string shown to the user.
     */
    data class Unavailable(val reason: String) : CallAvailability
}
