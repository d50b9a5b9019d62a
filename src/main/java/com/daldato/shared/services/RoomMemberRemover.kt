/*
 * Updates one room when a device is revoked. A room that does not contain the device is returned
 * unchanged. Otherwise the member is removed and the revision goes up by one.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallRoom

private class RoomMemberRemover(
    private val device: AuthorityDevice, private val target: DeviceId,
) : (String, GroupCallRoom) -> GroupCallRoom {
    override fun invoke(s: String, room: GroupCallRoom): GroupCallRoom = room.let {
        // Math.addExact throws ArithmeticException instead of wrapping when the revision is
        // already Long.MAX_VALUE.
        if (it.members.none { member -> member.deviceId == target }) it
        // When the revoked device belongs to the initiator's account, the room is closed and emptied.
        else if (it.initiator == device.user) it.copy(members = emptyList(), revision = Math.addExact(it.revision, 1L), ended = true)
        else it.copy(
            members = it.members.filter { member -> member.deviceId != target },
            revision = Math.addExact(it.revision, 1L),
        )
    }
}
