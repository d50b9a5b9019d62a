/*
 * Maps a subgroup to its group value, returned as Any so it can serve as a key.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup

private object SubgroupGroupKey : Function1<CommunitySubgroup, Any> {
    override fun invoke(subgroup: CommunitySubgroup): Any = subgroup.group
}
