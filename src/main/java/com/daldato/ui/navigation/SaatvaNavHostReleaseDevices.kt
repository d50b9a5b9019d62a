package com.daldato.ui.navigation

import com.daldato.shared.domain.DeviceId
import com.daldato.ui.onboarding.DesktopReleaseCommunication

import kotlin.collections.emptySet

/** The devices owned by this identity, or none when there is no release runtime. */
internal fun releaseDevices(release: DesktopReleaseCommunication?): Set<DeviceId> = release?.runtime?.ownDevices() ?: emptySet()
