/*
 * Maps a group member to its user's value, returned as Any.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.PrivateGroupMember

internal object MemberUserValue : (PrivateGroupMember) -> Any {
    public override fun invoke(it: PrivateGroupMember): Any {
        return it.user.value
    }
}
