/*
 * Maps a list index to the content type of the subgroup at that index in items.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup

internal class ContentTypeAt(
    private val contentType: (CommunitySubgroup) -> Any?,
    private val items: List<CommunitySubgroup>,
    ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
