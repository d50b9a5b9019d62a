package com.daldato.shared.services

import com.daldato.shared.domain.GroupCallRoom

/** Look up the current group-call room from the app-call service. */
internal class GroupCallRoomLookup(
    private val appCall: AppCallService,
) : () -> GroupCallRoom by ({ checkNotNull(appCall.room) })
