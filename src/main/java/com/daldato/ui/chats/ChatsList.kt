/*
 * Draws the chat-list screen in Compose from state passed in by the caller, with no state of its
 * own. ChatsListContent filters the items into the archived or unarchived set, then by query, and
 * chooses a loading, error or list body. The list puts fixed entry rows above a divider, followed
 * by ChatListRow rows. Each chat row gets its long-press menu from chatRowActions, which routes
 * every choice back through ChatsListCallbacks with the row's conversation id. The assistant and
 * "me" entries share one callback, so they record which entry was tapped in ChatsSpecialEntryState
 * first.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.MessageStatusIcon
import com.daldato.ui.components.SearchField
import com.daldato.ui.components.UiAction
import com.daldato.ui.components.UnreadBadge
import com.daldato.ui.format.UiFormat
import com.daldato.ui.groups.GroupAvatar
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.vaya.ChatsSpecialEntry
import com.daldato.ui.vaya.ChatsSpecialEntryState

/**
 * The conversations screen body: a search field, the entry rows, chat rows
 * with previews/decorations, and loading/empty/error states. Stateless — every
 * value and callback is passed in; taps and row actions go through [ActionTarget].
 *
 * In archive mode the fixed entry rows are hidden so the view shows only the
 * archived toggle and the archived chats.
 */
@Composable
fun ChatsListContent(
    items: List<ChatListItemUi>,
    isLoading: Boolean,
    error: String?,
    query: String,
    onQueryChange: (String) -> Unit,
    showArchived: Boolean,
    onToggleShowArchived: () -> Unit,
    selectedId: ConversationId?,
    callbacks: ChatsListCallbacks,
    modifier: Modifier = Modifier,
) {
    // The archived filter runs before the query filter, so a search only looks inside the current
    // mode. archivedCount is taken from the unfiltered list, so the archived-row badge ignores the
    // query.
    val visibleItems = ChatPresentation.filter(items.filter { it.archived == showArchived }, query)
    val archivedCount = items.count { it.archived }
    Column(modifier = modifier.fillMaxSize()) {
        SearchField(
            query = query,
            onQueryChange = onQueryChange,
            placeholder = Strings.search_chats,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        )
        // Loading and error replace the list only while there are no items. A refresh or a failure
        // with cached items keeps the list on screen, and the error text is not shown.
        when {
            isLoading && items.isEmpty() -> {
                LoadingState()
            }
            error != null && items.isEmpty() -> {
                ErrorState(
                    message = error,
                    onRetry = callbacks.onRetry,
                )
            }
            else -> {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    if (!showArchived) {
                        // Fixed string keys keep these rows' identity stable as chats above or
                        // below them change.
                        item(key = "vaya") {
                            // Both this row and the "me" row call onOpenAssistant. The only thing
                            // that tells them apart is the value written to
                            // ChatsSpecialEntryState.target just before the call, so that
                            // assignment must stay first.
                            EntryRow(
                                icon = { VayaIcon(modifier = Modifier.size(26.dp)) },
                                title = Strings.saatva_assistant,
                                supporting = null,
                                onClick = { ChatsSpecialEntryState.target = ChatsSpecialEntry.VAYA; callbacks.onOpenAssistant() },
                            )
                        }
                        item(key = "me") {
                            EntryRow(
                                icon = { EntryIconSlot { SaatvaIcon(AppIcon.Bookmark, Strings.me_title) } },
                                title = Strings.me_title,
                                supporting = Strings.me_subtitle,
                                onClick = { ChatsSpecialEntryState.target = ChatsSpecialEntry.ME; callbacks.onOpenAssistant() },
                            )
                        }
                        item(key = "communities") {
                            EntryRow(
                                icon = { EntryIconSlot { SaatvaIcon(AppIcon.Community, Strings.communities) } },
                                title = Strings.communities,
                                supporting = Strings.communities_entry_subtitle,
                                onClick = callbacks.onOpenCommunities,
                            )
                        }
                    }
                    // The toggle row appears when at least one chat is archived, or when archive
                    // mode is already on, so the user can always leave it. With 3 archived chats
                    // outside archive mode, the title is the archived_chats string followed by "
                    // (3)". Inside archive mode it shows Strings.chats and acts as the way back.
                    if (archivedCount > 0 || showArchived) {
                        item(key = "archived") {
                            EntryRow(
                                icon = { EntryIconSlot { SaatvaIcon(AppIcon.Archive, Strings.archived_chats) } },
                                title = if (showArchived) Strings.chats else "${Strings.archived_chats} ($archivedCount)",
                                supporting = null,
                                onClick = onToggleShowArchived,
                            )
                        }
                    }
                    // The divider is emitted in every mode, so it also separates the toggle row
                    // from the archived chats.
                    item(key = "divider") { HorizontalDivider() }
                    if (visibleItems.isEmpty()) {
                        item(key = "empty") {
                            // isNotBlank makes a query of only spaces count as no search, so the
                            // plain no_chats text shows instead.
                            val msg = if (query.isNotBlank()) {
                                Strings.no_chats_match_search
                            } else {
                                Strings.no_chats
                            }
                            Text(
                                text = msg,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier.padding(24.dp),
                            )
                        }
                    } else {
                        // Rows are keyed by conversation id, so reordering caused by pinning or
                        // new messages moves existing rows rather than recomposing them in place.
                        items(
                            visibleItems,
                            key = { it.conversationId.toString() },
                        ) { chat ->
                            ChatListRow(
                                item = chat,
                                selected = chat.conversationId == selectedId,
                                callbacks = callbacks,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds one fixed navigation row. The actions list is empty, so these rows have a tap handler but
 * no long-press or right-click menu. The Button role lets accessibility services announce them as
 * buttons.
 */
@Composable
private fun EntryRow(
    icon: @Composable () -> Unit,
    title: String,
    supporting: String?,
    onClick: () -> Unit,
) {
    ActionTarget(
        actions = emptyList(),
        onClick = onClick,
        modifier = Modifier.semantics {
            role = Role.Button
        },
    ) {
        // supporting?.let yields a null slot when there is no subtitle, so ListItem lays out a
        // single-line row rather than an empty second line.
        ListItem(
            headlineContent = { Text(title) },
            supportingContent = supporting?.let { { Text(it) } },
            leadingContent = icon,
            trailingContent = { SaatvaIcon(AppIcon.ChevronEnd, null) },
        )
    }
}

/** The platform-neutral long-press/right-click menu of one row. */
fun chatRowActions(item: ChatListItemUi, callbacks: ChatsListCallbacks): List<UiAction> = listOf(
    UiAction(if (item.pinned) Strings.unpin else Strings.pin, AppIcon.Pin) {
        // Each label reflects the chat's current state, and the action toggles it. A pinned chat
        // offers unpin, and choosing it calls onTogglePinned with this id.
        callbacks.onTogglePinned(item.conversationId)
    },
    UiAction(if (item.muted) Strings.unmute else Strings.mute, AppIcon.Mute) {
        callbacks.onToggleMuted(item.conversationId)
    },
    UiAction(if (item.archived) Strings.unarchive else Strings.archive, AppIcon.Archive) {
        callbacks.onToggleArchived(item.conversationId)
    },
    UiAction(Strings.delete_chat, null, destructive = true) { callbacks.onDelete(item.conversationId) },
)

/**
 * Builds one chat row. It has an avatar, a title line with a group label and timestamp, and a
 * preview line with status, timer, draft, mute, pin and unread decorations. Tapping calls onOpen,
 * and the menu comes from chatRowActions.
 */
@Composable
fun ChatListRow(item: ChatListItemUi, selected: Boolean, callbacks: ChatsListCallbacks) {
    // The selected row gets the secondaryContainer background, which marks the open conversation
    // in a two-pane layout where selectedId is set.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.secondaryContainer
    } else {
        MaterialTheme.colorScheme.surface
    }
    // The action list is rebuilt on each composition, so its labels follow the latest pinned,
    // muted and archived flags.
    val actions = chatRowActions(item, callbacks)
    ActionTarget(
        actions = actions,
        onClick = { callbacks.onOpen(item.conversationId) },
        modifier = Modifier.semantics { this.selected = selected },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(containerColor)
                .heightIn(min = 72.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only groups pass avatarBytes. One-to-one chats draw an Avatar from the name alone.
            if (item.isGroup) {
                GroupAvatar(name = item.title, bytes = item.avatarBytes, size = 52.dp)
            } else {
                Avatar(name = item.title, size = 52.dp)
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take all width left after the 52dp avatar and 12dp
            // gap.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // Unread chats get a bold title.
                    Text(
                        item.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = if (item.unreadCount > 0) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (item.isGroup) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            Strings.group_label,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // This spacer and the title share the free width by equal weights, which keeps
                    // the timestamp at the row's end.
                    Spacer(Modifier.weight(1f))
                    // The timestamp is tinted with the primary colour while unread messages
                    // remain, along with the bold title.
                    Text(
                        text = UiFormat.listTimestamp(item.timestamp),
                        style = MaterialTheme.typography.labelSmall,
                        color = if (item.unreadCount > 0) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // A tick leads the line only for a plain own preview —
                    // a draft takes the line.
                    if (item.previewFromMe && item.lastStatus != null && item.draft == null) {
                        MessageStatusIcon(item.lastStatus)
                    }
                    if (item.disappearing) {
                        SaatvaIcon(
                            AppIcon.Timer,
                            contentDescription = Strings.disappearing_on,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // A saved draft takes the line, tinted and prefixed.
                    val hasDraft = item.draft?.isBlank() == false
                    // With a draft of "see you", the line reads the draft_prefix string, a space,
                    // then "see you". Without a draft, a null preview falls back to
                    // no_messages_short.
                    val previewText = if (hasDraft) {
                        "${Strings.draft_prefix} ${item.draft}"
                    } else {
                        item.preview ?: Strings.no_messages_short
                    }
                    Text(
                        previewText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (hasDraft) {
                            // The error colour marks draft text so it stands apart from a received
                            // or sent preview.
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // Mute and pin icons sit after the weighted preview text, so they stay visible
                    // when the preview is cut off with an ellipsis.
                    if (item.muted) {
                        SaatvaIcon(
                            AppIcon.Mute,
                            contentDescription = Strings.muted,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    if (item.pinned) {
                        SaatvaIcon(
                            AppIcon.Pin,
                            contentDescription = Strings.pinned,
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The unread count is always passed to UnreadBadge, and UnreadBadge decides
                    // what to show for a given count.
                    UnreadBadge(count = item.unreadCount)
                }
            }
        }
    }
}

/**
 * Wraps an entry icon in a 52dp circle, the same size as the chat-row avatars, on the
 * secondaryContainer colour, and centres the content inside it.
 */
@Composable
private fun EntryIconSlot(content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .size(52.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** The assistant's mark in the chat list. */
@Composable
fun VayaIcon(modifier: Modifier = Modifier) {
    SaatvaIcon(AppIcon.Assistant, null, modifier)
}
