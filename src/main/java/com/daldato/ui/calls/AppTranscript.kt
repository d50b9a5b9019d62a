package com.daldato.ui.calls

/** Where the two-party transcript stands. */
enum class AppTranscript { OFF, ASKED_BY_ME, ASKED_BY_PEER, ACTIVE, UNAVAILABLE }
