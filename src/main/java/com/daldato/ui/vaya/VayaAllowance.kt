package com.daldato.ui.vaya

/** The user's conversation allowance. */
sealed interface VayaAllowance {
    /** Not known yet — don't claim an allowance on screen. */
    data object Unknown : VayaAllowance
    /**
     * Rendered by allowanceText; not bounded here, so zero stays `Remaining` rather than
     * `Exhausted`.
     */
    data class Remaining(val messages: Int) : VayaAllowance
    /**
     * The only state that blocks sending and the only one that shows paid options.
     */
    data object Exhausted : VayaAllowance

    /** Covered by an active paid entitlement. */
    data object Paid : VayaAllowance
}
