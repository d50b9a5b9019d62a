/*
 * Builds the next device-to-role map for a group snapshot, keeping current entries and adding each
 * new user's receivable devices as members.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId

internal class AddMembersFunction(
    private val userIds: Set<UserId>,
    private val service: PrivateGroupApplicationService,
) : (GroupSnapshot) -> Map<DeviceId, ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<DeviceId, ParticipantRole> {
        // Fails unless at least one user is given and none already appears among the group's
        // accounts.
        require(userIds.isNotEmpty() && userIds.none { it in g.accounts.values })
        // Each user needs at least one device that can receive, otherwise the whole call fails.
        val devices = userIds.flatMap { user ->
            service.trust.devices().filter { it.userId == user && service.trust.canReceive(it.deviceId) }
                .also { require(it.isNotEmpty()) }
        }
        return g.members + devices.associate { it.deviceId to ParticipantRole.MEMBER }
    }
}
