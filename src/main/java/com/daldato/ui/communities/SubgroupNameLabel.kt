/*
 * Shows the name of the subgroup that a join request targets, looked up in the current community.
 */
package com.daldato.ui.communities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.CommunityJoinRequest
import com.daldato.shared.domain.CommunityRecord

internal class SubgroupNameLabel(
    private val current: CommunityRecord,
    private val request: CommunityJoinRequest,
    ) {
    @Composable
    fun invoke() {
        // The first subgroup with a matching group wins, and when none matches the label is blank.
        Text(
            current.subgroups.firstOrNull { it.group == request.group }?.name ?: ""
            )
    }
}
