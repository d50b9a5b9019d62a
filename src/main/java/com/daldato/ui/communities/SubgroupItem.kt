/*
 * Builds the row for one subgroup in a lazy list from an index into items. It derives two flags:
 * whether the user already belongs to the subgroup, and whether they have a pending request to
 * join it. Opening the row calls onOpen with that subgroup, and toggling hands the client, scope,
 * busy and notice states to a SubgroupAction.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope

internal class SubgroupItem(
    private val items: List<CommunitySubgroup>,
    private val mine: MutableState<Set<String>>,
    private val current: CommunityRecord,
    private val me: UserId,
    private val busy: MutableState<Boolean>,
    private val onOpen: (CommunitySubgroup) -> Unit,
    private val client: CommunityClient,
    private val scope: CoroutineScope,
    private val notice: MutableState<String?>,
    ) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val sub = items[index]
        // Membership is found by the subgroup's group string alone, so an empty mine set leaves
        // the user outside every subgroup.
        val inSub = sub.group in mine.value
        // Whether the current user already asked to join this subgroup.
        val hasReq = current.requests.any { it.group == sub.group && it.user == me }
        SubgroupRow(
            subgroup = sub,
            inSubgroup = inSub,
            hasPendingRequest = hasReq,
            busy = communitiesLiveLambda10(busy),
            onOpen = { onOpen(sub) },
            onToggle = SubgroupAction(client, current, sub, scope, busy, notice),
            )
    }
}
