package com.daldato.ui.calls

/**
 * A call moves forward through these stages and ENDED is last; the snapshot keeps showing ENDED
 * until dismissed.
 */
enum class AppCallStage {
    /** We called; the peer has not answered yet. */
    RINGING_OUT,

    /** The peer called us; we are ringing. */
    RINGING_IN,

    /** Accepted; still connecting. */
    CONNECTING,

    /** Both sides joined. */
    CONNECTED,

    /** Over — see [AppCallSnapshot.outcome]. */
    ENDED,
}
