package com.daldato.ui.communities

import com.daldato.shared.domain.UserId

/** Provides the current user and the contacts / groups to choose from. */
interface CommunityChoices {
    /**
     * Null when no user is signed in; callers must handle the absence.
     */
    val self: UserId?
    suspend fun contacts(): List<Pair<UserId, String>>
    suspend fun groups(): List<Pair<String, String>>
}
