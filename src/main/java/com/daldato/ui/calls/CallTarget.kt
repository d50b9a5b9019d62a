package com.daldato.ui.calls

import com.daldato.shared.domain.UserId

/**
 * Describes who a call entry point is about and the user ids involved.
 */
data class CallTarget(
    val displayName: String,
    val userIds: List<UserId>,
)
