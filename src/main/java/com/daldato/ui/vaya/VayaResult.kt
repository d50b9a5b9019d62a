package com.daldato.ui.vaya

/** The outcome of a Vaya request — done, or unavailable with a reason. */
sealed interface VayaResult {
    /**
     * Carries nothing; success is all the caller needs to know.
     */
    data object Done : VayaResult
    data class Unavailable(val reason: String) : VayaResult
}
