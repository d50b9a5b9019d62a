/*
 * Renders a horizontal row of outlined buttons for one community list item, and passes the shared
 * picking state to a pick helper on each click. Every button is disabled while isBusy reports the
 * shared busy flag as set. The announcement button is shown only when the current community has no
 * subgroup marked as an announcement.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.CommunityRecord

private class CommunityRowButtons(
    private val current: CommunityRecord,
    private val busy: MutableState<Boolean>,
    private val picking: MutableState<String?>,
) : @Composable (LazyItemScope.() -> Unit) {

    @Composable
    override fun invoke(item: LazyItemScope) {
        // Buttons are spaced 8 dp apart inside 16 dp side padding and aligned at their top edges,
        // so buttons of different heights still line up.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each click handler is wrapped in remember, so the same lambda instance is reused
            // across recompositions instead of being rebuilt on every pass.
            OutlinedButton(onClick = remember { { pickFirst(picking) } }, enabled = !isBusy(busy), content = `ComposableSingletons$CommunitiesScreenKt`.`lambda-5`)
            OutlinedButton(onClick = remember { { pickSecond(picking) } }, enabled = !isBusy(busy), content = `ComposableSingletons$CommunitiesScreenKt`.`lambda-6`)
            // Offer an announcement subgroup only while the community has none
            if (!current.subgroups.any { it.announcement }) {
                OutlinedButton(onClick = remember { { pickAnnouncement(picking) } }, enabled = !isBusy(busy), content = `ComposableSingletons$CommunitiesScreenKt`.`lambda-7`)
            }
        }
    }
}
