package com.daldato.ui.onboarding

import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AccountRuntimeProfile

// The active profile must still be the one the runtime was opened for, and must be bound to a user.
internal fun runtimeUserFor(
    profiles: AccountRuntimeDirectory,
    profile: AccountRuntimeProfile,
): UserId {
    val active = profiles.active()
    // A profile switch after opening makes this runtime stale, so it fails rather than acting for
    // another account.
    require(active.slot == profile.slot) { "Account profile changed" }
    // An active profile with no bound user also fails here.
    return checkNotNull(active.userId) { "Account profile is not bound" }
}
