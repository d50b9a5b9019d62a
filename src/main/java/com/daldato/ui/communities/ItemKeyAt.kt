/*
 * Maps a list index to the key computed for the subgroup at that index.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup

internal class ItemKeyAt(
    private val key: (CommunitySubgroup) -> Any,
    private val items: List<CommunitySubgroup>,
    ) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
