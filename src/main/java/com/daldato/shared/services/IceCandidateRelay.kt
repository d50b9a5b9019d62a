package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

/** Collect the peer's ICE candidates into the app-call service's candidate list. */
internal suspend fun relayIceCandidates(
    service: GroupWebRtcMediaService,
    id: DeviceId,
    appCall: AppCallService,
) = runCatching {
    // Runs until the candidate flow ends; any failure, including from add, is captured in the
    // returned Result instead of thrown.
    service.iceCandidates(id).collect { candidate ->
        appCall.ice.add(candidate)
    }
}
