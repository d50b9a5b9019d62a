package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/**
 * Composite launcher: offers in-app calls through [AppCalls] and keeps the
 * phone-network leg of the platform [CallLauncher]. The app still talks to one
 * [CallLauncher].
 *
 * SAATVA audio is always available; SAATVA video only when supported.
 */
class AppCallLauncher(
    private val base: CallLauncher,
    private val calls: AppCalls,
) : CallLauncher {
    override val supportsMobileNetwork: Boolean get() = base.supportsMobileNetwork

    /**
     * Only the phone-network mode is delegated; both SAATVA modes are decided here from [AppCalls]
     * alone.
     */
    override fun availability(mode: CallMode): CallAvailability = when (mode) {
        CallMode.MOBILE -> base.availability(mode)
        CallMode.SAATVA_AUDIO -> CallAvailability.Available
        CallMode.SAATVA_VIDEO -> if (calls.videoSupported) {
            CallAvailability.Available
        } else {
            CallAvailability.Unavailable(Strings.app_video_unavailable)
        }
    }

    override fun startAppCall(target: CallTarget, video: Boolean): CallLaunchResult {
        // Checked before picking a peer, so a video request without video support is refused even
        // when the target is valid.
        if (video && !calls.videoSupported) {
            return CallLaunchResult.Unavailable(Strings.app_video_unavailable)
        }
        // Calls are one-to-one; a target without exactly one other member
        // cannot connect — say so instead of guessing.
        val peer = target.userIds
            .filter { it != calls.self }
            .distinct()
            .singleOrNull()
            ?: return CallLaunchResult.Unavailable(Strings.app_calls_one_to_one)
        // A false start means another call is active, so the launcher reports a call in progress.
        return if (calls.start(peer, video)) {
            CallLaunchResult.Started
        } else {
            CallLaunchResult.Unavailable(Strings.app_call_in_progress)
        }
    }

    /**
     * Phone-network calls pass straight to the platform launcher unchanged.
     */
    override fun startMobileCall(number: String): CallLaunchResult = base.startMobileCall(number)
}
