/*
 * Builds the live community screen as a lazy list and holds the small function objects the create
 * form hands to Compose. Each section is added under its own condition, so the screen follows the
 * record and the shared busy, notice and admin values. These classes only write into MutableState
 * holders supplied by the caller or start work through runCommunityAction.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId

import kotlinx.coroutines.CoroutineScope

/**
 * The order of the calls below is the order on screen: description, progress, notice, admin panel,
 * announcement, subgroups, join requests, footer, then rank actions.
 */
private class CommunitiesLiveContent(
    private val community: CommunityRecord,
    private val admin: Boolean,
    private val rank: CommunityRank?,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
    private val picking: MutableState<String?>,
    private val mine: MutableState<Set<String>>,
    private val openConversation: (ConversationId) -> Unit,
    private val me: UserId,
    private val client: CommunityClient,
    private val scope: CoroutineScope,
    private val selected: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        community.description?.let { description ->
            lazyColumn.item { DescriptionItem(description) }
        }
        // busy and notice are read while the list is built, so a change to either adds or drops
        // these rows.
        if (busy.value) {
            lazyColumn.item { CommunityProgress() }
        }
        notice.value?.let { message ->
            lazyColumn.item { NoticeItem(message) }
        }
        if (admin) {
            lazyColumn.item { AdminItem(community, busy, picking) }
        }
        // Only the first subgroup flagged as an announcement gets its own section, and the filter
        // below leaves every flagged subgroup out of the regular list.
        val announcement = community.subgroups.firstOrNull { subgroup -> subgroup.announcement }
        if (announcement != null) {
            lazyColumn.item { CommunityTitle("Announcement") }
            lazyColumn.item { AnnouncementItem(announcement, mine, busy, openConversation) }
        }
        lazyColumn.item { CommunityTitle("Subgroups") }
        val regularSubgroups = community.subgroups.filter { subgroup -> !subgroup.announcement }
        // Keys must be unique across the whole lazy list; subgroup ids keep each row's state tied
        // to its subgroup when the list changes.
        lazyColumn.items(
            items = regularSubgroups,
            key = { subgroup -> subgroup.id },
        ) { subgroup ->
            SubgroupItem(
                subgroup = subgroup,
                mine = mine,
                community = community,
                me = me,
                busy = busy,
                openConversation = openConversation,
                client = client,
                scope = scope,
                notice = notice,
            )
        }
        // Join requests show only to admins and only when at least one is pending, so the title
        // never sits over an empty section.
        if (admin && community.requests.isNotEmpty()) {
            lazyColumn.item { CommunityTitle("Join requests") }
            lazyColumn.items(
                items = community.requests,
                key = { request -> request.user },
            ) { request ->
                ListItem(
                    headlineContent = { RequestHeadline(community, request) },
                    supportingContent = { Text("Accept full community membership.") },
                    trailingContent = {
                        RequestActions(busy, client, community, request, scope, notice)
                    },
                )
            }
        }
        lazyColumn.item { CommunityFooter(community) }
        // Any ranked viewer except the owner gets the rank actions; a null rank shows none.
        if (rank != null && rank != CommunityRank.OWNER) {
            lazyColumn.item { RankActions(busy, client, community, selected, scope, notice) }
        }
    }
}

/**
 * Caps typed names at 80 characters: pasting 100 keeps the first 80 and drops the rest.
 */
private class CommunityNameInput(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setName(nameState, it.take(80))
    }
}

/**
 * Caps the description at 500 characters before storing it.
 */
private class CommunityDescriptionInput(
    private val descriptionState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setDescription(descriptionState, it.take(500))
    }
}

/**
 * Reads the name and description when the coroutine runs, not when the action is built, and on
 * success marks the new community's id as selected.
 */
private class CommunityCreateAction(
    private val client: CommunityClient,
    private val nameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val selectedState: MutableState<String?>,
) : suspend () -> Result<CommunityRecord> {
    override suspend fun invoke(): Result<CommunityRecord> {
        val result = client.create(nameValue(nameState), descriptionValue(descriptionState))
        if (result.isSuccess) {
            setSelected(selectedState, result.getOrNull()!!.id)
        }
        return result
    }
}

/**
 * Clears the creating flag before the request starts, then hands creation to runCommunityAction,
 * which owns busy and notice.
 */
private class CommunityCreateClick(
    private val creating: MutableState<Boolean>,
    private val client: CommunityClient,
    private val nameState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val selectedState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val notice: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setCreating(creating, false)
        runCommunityAction(
            scope = scope,
            busy = busy,
            notice = notice,
            block = CommunityCreateAction(client, nameState, descriptionState, selectedState),
        )
    }
}

private class CreatingReset(
    private val creating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCreating(creating, false)
    }
}

private class PublicGroupToggle(
    private val publicGroup: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setPublicGroup(publicGroup, value)
    }
}
