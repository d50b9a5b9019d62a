/*
 * Wraps a join request as a no-argument click action. Invoking it hands the coroutine scope, the
 * busy flag and the notice state to communitiesLiveAct, together with a block that asks the client
 * to join the subgroup's group in the current community.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import kotlinx.coroutines.CoroutineScope

private class JoinSubgroupAction(
    private val client: CommunityClient,
    private val current: CommunityRecord,
    private val sub: CommunitySubgroup,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) : Function0<Unit> {

    override fun invoke() {
        communitiesLiveAct(scope, busy, notice) { client.requestJoin(current.id, sub.group) }
    }
}
