/*
 * Maps a list index to the content type of the join request at that index in items.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunityJoinRequest

internal class ContentTypeAtAlt(
    private val contentType: (CommunityJoinRequest) -> Any?,
    private val items: List<CommunityJoinRequest>,
    ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
