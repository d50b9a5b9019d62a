/*
 * Turns a click on a member into a pending confirmation instead of removing the member at once.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember

internal class RemoveMemberClick(
    private val member: MutableState<PrivateGroupMember?>,
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val person: PrivateGroupMember,
    private val confirmation: MutableState<Pair<String, suspend () -> Result<Unit>>?>,
) : () -> Unit {
    /**
     * Clearing the member state first, and then storing the confirmation text with a suspend
     * action, means the removal runs only when someone later invokes that stored action.
     */
    override fun invoke() {
        @Suppress("AssignedValueIsNeverRead")
        member.value = null
        @Suppress("AssignedValueIsNeverRead")
        confirmation.value = GroupWords.remove to removeMemberAction(client, id, person)
    }
}
