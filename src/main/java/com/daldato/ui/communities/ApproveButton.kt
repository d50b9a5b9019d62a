/*
 * Renders a text button that approves one join request for the current community through the
 * client. The call runs inside communitiesLiveAct, which is given the scope and the busy and
 * notice states, and the button's enabled flag is derived from busy.
 */
package com.daldato.ui.communities

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord
import kotlinx.coroutines.CoroutineScope

internal class ApproveButton(
    private val busy: MutableState<Boolean>,
    private val client: CommunityClient,
    private val current: CommunityRecord,
    private val request: CommunityJoinRequest,
    private val scope: CoroutineScope,
    private val notice: MutableState<String?>,
    ) {
    @Composable
    fun invoke() {
        TextButton(
            onClick = {
                communitiesLiveAct(scope, busy, notice) {
                    // The community's id is sent along with the whole request object, so both the
                    // group and the requesting user reach the client.
                    client.approve(current.id, request)
                }
            },
            enabled = !communitiesLiveLambda10(busy),
            content = ComposableSingletons.CommunitiesScreenKt.lambda12,
            )
    }
}
