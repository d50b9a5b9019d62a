/*
 * Draws one non-primary SubgroupRow for the given subgroup. The row is marked joined when the
 * subgroup's group is in the mine set, and the busy state is passed through isBusy. Opening the
 * row sends the group to the optional open callback as a ConversationId.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId

private class SubgroupRowItem(
    private val announcement: CommunitySubgroup,
    private val mine: MutableState<Set<String>>,
    private val busy: MutableState<Boolean>,
    private val open: ((ConversationId) -> Unit)?,
) : @Composable (LazyItemScope.() -> Unit) {

    @Composable
    override fun invoke(item: LazyItemScope) {
        SubgroupRow(
            subgroup = announcement,
            joined = mine.value.contains(announcement.group),
            isPrimary = false,
            busy = isBusy(busy),
            onOpen = { open?.invoke(ConversationId(announcement.group)) },
            onJoin = {},
        )
    }
}
