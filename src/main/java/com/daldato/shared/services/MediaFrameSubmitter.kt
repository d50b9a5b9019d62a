package com.daldato.shared.services

/** Submit one media frame wire payload to the backend. */
internal suspend fun submitMediaFrame(
    appCall: AppCallService,
    id: String,
    wire: ByteArray,
) {
    // A failed submission is rethrown here, so callers see the backend error as an exception.
    appCall.backend.submitMedia(id, wire).getOrThrow()
}
