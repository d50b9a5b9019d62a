package com.daldato.ui.calls

/** Why a call ended. */
enum class AppCallOutcome {
    /**
     * Kept only once the stage is ENDED; while the call lives the snapshot's outcome stays null.
     */
    COMPLETED, DECLINED, NO_ANSWER, CANCELLED, MISSED, UNAVAILABLE, FAILED, BUSY
}
