package com.daldato.ui.onboarding

import com.daldato.shared.services.HttpIdentityBackend
import java.util.concurrent.CancellationException

// Restores the saved session; any failure other than cancellation drops the local session.
internal suspend fun restoreOrClearSession(
    release: DesktopReleaseCommunication,
    backend: HttpIdentityBackend,
) {
    try {
        release.restoreSession()
    } catch (cancelled: CancellationException) {
        // Rethrown so a cancelled coroutine stays cancelled instead of wiping the stored session.
        throw cancelled
    } catch (failure: Exception) {
        backend.clearLocalSession()
    }
}
