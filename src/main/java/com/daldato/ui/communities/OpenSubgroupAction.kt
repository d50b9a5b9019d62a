/*
 * Opens the subgroup's group as a ConversationId through the optional open callback; when the
 * callback is null, the click does nothing.
 */
package com.daldato.ui.communities

import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId

private class OpenSubgroupAction(
    private val open: ((ConversationId) -> Unit)?,
    private val sub: CommunitySubgroup,
) : Function0<Unit> {

    override fun invoke() {
        open?.invoke(ConversationId(sub.group))
    }
}
