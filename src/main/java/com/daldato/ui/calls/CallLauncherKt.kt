/*
 * Supplies the composition-local defaults for the call launcher and phone-number matcher. It also
 * maps each CallMode and launch result to the text and icon used for it.
 */
@file:JvmName("CallLauncherKt")

package com.daldato.ui.calls

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

/**
 * Static local: providing a different launcher recomposes the whole subtree below the provider.
 * UnavailableCallLauncher applies wherever no provider is set.
 */
val LocalCallLauncher = staticCompositionLocalOf<CallLauncher> { UnavailableCallLauncher }

/**
 * Stays null unless a provider supplies a matcher.
 */
val LocalPhoneNumberMatcher = staticCompositionLocalOf<PhoneNumberMatcher?> { null }

fun callModeLabel(mode: CallMode): String = when (mode) {
    CallMode.SAATVA_AUDIO -> Strings.saatva_audio_call
    CallMode.SAATVA_VIDEO -> Strings.saatva_video_call
    CallMode.MOBILE -> Strings.mobile_call
}

fun callModeDescription(mode: CallMode): String = when (mode) {
    CallMode.SAATVA_AUDIO -> Strings.saatva_audio_call_desc
    CallMode.SAATVA_VIDEO -> Strings.saatva_video_call_desc
    CallMode.MOBILE -> Strings.mobile_call_desc
}

fun callModeIcon(mode: CallMode): AppIcon = when (mode) {
    CallMode.SAATVA_AUDIO -> AppIcon.Calls
    CallMode.SAATVA_VIDEO -> AppIcon.Video
    CallMode.MOBILE -> AppIcon.Device
}

/**
 * Started yields null, meaning there is nothing to report. Unavailable passes its own reason
 * through unchanged.
 */
fun launchResultMessage(result: CallLaunchResult): String? = when (result) {
    CallLaunchResult.Started -> null
    CallLaunchResult.HandedOffToPhoneApp -> Strings.mobile_call_handoff
    is CallLaunchResult.Unavailable -> result.reason
}
