/*
 * Bridges the discovery preference to the owner's runtime setting, collapsing each Result to a
 * Boolean.
 */
package com.daldato.ui.onboarding

import com.daldato.ui.contacts.DiscoveryPreferenceSync

internal class DesktopReleaseDiscoverySync(
    private val owner: DesktopReleaseCommunication,
) : DiscoveryPreferenceSync {
    override suspend fun apply(enabled: Boolean): Boolean = owner.runtime.setDiscoverable(enabled).isSuccess

    /**
     * Null when reading fails.
     */
    override suspend fun current(): Boolean? = owner.runtime.discoverable().getOrNull()
}
