/*
 * Maps a list index to the key computed for the join request at that index in items.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunityJoinRequest

internal class ItemKeyAtAlt(
    private val key: (CommunityJoinRequest) -> Any,
    private val items: List<CommunityJoinRequest>,
    ) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
