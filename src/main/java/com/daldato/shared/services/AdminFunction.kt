/*
 * Returns a copy of a group's member roles where every device of one user becomes admin or member
 * according to the flag, leaving other devices unchanged.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.UserId

private class AdminFunction(
    private val user: UserId,
    private val enabled: Boolean,
) : (GroupSnapshot) -> Map<DeviceId, ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<DeviceId, ParticipantRole> {
        // The user must already belong to the group, and the owner's user can't be demoted.
        require(user in g.accounts.values && (enabled || user != g.accounts[g.owner]))
        return g.members.mapValues { (device, role) ->
            if (g.accounts[device] == user) {
                if (enabled) ParticipantRole.ADMIN else ParticipantRole.MEMBER
            } else role
        }
    }
}
