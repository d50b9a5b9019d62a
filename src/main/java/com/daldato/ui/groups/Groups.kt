/*
 * Builds the Compose screen for group or contact details, plus poll and event cards and a few
 * small widgets those screens share. GroupInfoContent reads everything from a GroupInfoState and
 * its parameters and holds no state of its own. It lays out one LazyColumn inside SaatvaPage: an
 * optional notice, a header, working controls, group-only member rows, and then block and report.
 * Controls with no working action go through UnavailableRow, which sends a fixed reason string to
 * the caller's onUnavailable on tap. PollCard and EventCard do not depend on the page and only
 * draw their UI models.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Group or contact information as a single stateless [GroupInfoContent]. Controls that are not built
 * yet render as [UnavailableRow]s that show a "coming soon" hint and report a reason when tapped.
 */
@Composable
fun GroupInfoContent(
    state: GroupInfoState,
    onBack: (() -> Unit)?,
    onUnavailable: (String) -> Unit,
    notice: String?,
    modifier: Modifier = Modifier,
) {
    // The title switches on state.isGroup, and onBack is passed to SaatvaPage unchanged, including
    // when it is null.
    SaatvaPage(
        title = if (state.isGroup) Strings.group_info else Strings.contact_info,
        modifier = modifier,
        onBack = onBack,
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // This item is added even when notice is null and then draws nothing, so the number
            // and order of list items stay the same whether or not a notice is shown.
            item { if (notice != null) NoticePill(notice) }

            // Header: badge, contact/group name, summary.
            item {
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    DeviceOnlyBadge()
                    Spacer(Modifier.height(12.dp))
                    // Groups show a fixed encrypted-group heading with the name as muted secondary
                    // text. Contacts use the name as the heading and show privacySummary beneath
                    // it.
                    if (state.isGroup) {
                        Text(
                            Strings.encrypted_group,
                            style = MaterialTheme.typography.headlineSmall,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(state.name, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    } else {
                        Text(state.name, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            state.privacySummary,
                            textAlign = TextAlign.Center,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            item { Divider() }

            // Wired controls.
            item {
                // The switch shows state.muted but gets a null handler, so AppSwitch draws it
                // disabled and this row cannot change the mute state.
                ListItem(
                    headlineContent = { Text(Strings.mute) },
                    leadingContent = { SaatvaIcon(
                        icon = AppIcon.Mute,
                        contentDescription = "mute",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) },
                    trailingContent = { AppSwitch(
                        checked = state.muted,
                        onCheckedChange = null,
                        contentDescription = "mute",
                    ) },
                )
            }
            item {
                // This row has no click handler, and its status is the literal "Off" rather than a
                // value read from state.
                ListItem(
                    headlineContent = { Text(Strings.disappearing_messages) },
                    supportingContent = { Text("Off") },
                    leadingContent = { SaatvaIcon(
                        icon = AppIcon.Timer,
                        contentDescription = "disappearing messages",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    ) },
                )
            }
            item {
                // The title is state.notificationSound rather than a fixed label, so the row names
                // the current sound while a tap still reports sound_pending.
                UnavailableRow(
                    icon = AppIcon.Notifications,
                    title = state.notificationSound,
                    reason = Strings.sound_pending,
                    onUnavailable = onUnavailable,
                )
            }
            item { Divider() }

            // Members, add and invite (groups only).
            if (state.isGroup) {
                item {
                    // The count is inserted by replacing the "{count}" text. With memberCount 5, a
                    // template such as "{count} members" becomes "5 members".
                    Text(
                        Strings.members_count.replace("{count}", state.memberCount.toString()),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.semantics { heading() }.padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
                item {
                    UnavailableRow(
                        icon = AppIcon.PersonAdd,
                        title = Strings.add_members,
                        reason = Strings.members_adds_pending,
                        onUnavailable = onUnavailable,
                    )
                }
                item {
                    // Invite reports the same pending reason as add members, and its description
                    // is shown above the coming-soon hint.
                    UnavailableRow(
                        icon = AppIcon.Link,
                        title = Strings.invite,
                        reason = Strings.members_adds_pending,
                        onUnavailable = onUnavailable,
                        description = Strings.members_only_group_body,
                    )
                }
                item { Divider() }
            }

            // Backend-dependent + destructive controls.
            item {
                // destructive = true draws both the title and the icon in the theme's error color.
                UnavailableRow(
                    icon = AppIcon.Block,
                    title = Strings.block,
                    reason = Strings.block_pending,
                    onUnavailable = onUnavailable,
                    destructive = true,
                )
            }
            item {
                UnavailableRow(
                    icon = AppIcon.Report,
                    title = Strings.report,
                    reason = Strings.report_pending,
                    onUnavailable = onUnavailable,
                    destructive = true,
                )
            }
        }
    }
}

/**
 * Wraps a ListItem in a clickable Box whose click sends reason to onUnavailable; the row never
 * carries out the action its title names. Role.Button and the show_reason label tell accessibility
 * services what a tap will do.
 */
@Composable
fun UnavailableRow(
    icon: AppIcon,
    title: String,
    reason: String,
    onUnavailable: (String) -> Unit,
    destructive: Boolean = false,
    description: String? = null,
) {
    Box(
        modifier = Modifier.clickable(
            role = Role.Button,
            onClickLabel = Strings.show_reason,
            onClick = { onUnavailable(reason) },
        ),
    ) {
        ListItem(
            headlineContent = {
                Text(title, color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
            },
            supportingContent = {
                Text(if (description != null) "$description\n${Strings.coming_soon}" else Strings.coming_soon)
            },
            leadingContent = { SaatvaIcon(
                icon = icon,
                contentDescription = null,
                tint = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            ) },
        )
    }
}

/**
 * Renders a community [PollUi] as a stacked card — question, plus a labelled
 * progress bar + `N votes` per option built from [PollOptionUi.votes] / [PollUi.totalVotes].
 */
@Composable
fun PollCard(poll: PollUi, modifier: Modifier = Modifier) {
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SaatvaIcon(
                    icon = AppIcon.Poll,
                    contentDescription = null,
                )
                Spacer(Modifier.width(8.dp))
                Text(poll.question, style = MaterialTheme.typography.titleSmall)
            }
            // An empty options list leaves only the question row in the card.
            poll.options.forEach { option ->
                val fraction = if (poll.totalVotes == 0) 0f else option.votes.toFloat() / poll.totalVotes
                Column(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .semantics(mergeDescendants = true) {},
                ) {
                    Text(
                        "${option.label} · ${Strings.votes_count.replace("{count}", option.votes.toString())}",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    LinearProgressIndicator(
                        progress = { fraction },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Renders a community [EventUi] as a compact card — event icon + title + when +
 * optional location, with merged semantics for accessibility.
 */
@Composable
fun EventCard(event: EventUi, modifier: Modifier = Modifier) {
    Card(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            SaatvaIcon(
                icon = AppIcon.Event,
                contentDescription = null,
            )
            Spacer(Modifier.width(8.dp))
            Column(
                modifier = Modifier.semantics(mergeDescendants = true) {},
            ) {
                Text(event.title, style = MaterialTheme.typography.titleSmall)
                Text(event.whenLabel, style = MaterialTheme.typography.bodySmall)
                // When location is null, no third line is drawn and the card is only two text
                // lines tall.
                event.location?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

/** A short notice shown at the top of the page. */
@Composable
internal fun NoticePill(text: String) {
    Surface(
        color = MaterialTheme.colorScheme.secondaryContainer,
        shape = RoundedCornerShape(50),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), textAlign = TextAlign.Center)
    }
}

/** Marks that this conversation's keys and history live on this device only. */
@Composable
internal fun DeviceOnlyBadge() {
    // The badge is sized to its content rather than the full width; the header Column centers it.
    Surface(color = MaterialTheme.colorScheme.primaryContainer, shape = RoundedCornerShape(50)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            SaatvaIcon(AppIcon.Lock, contentDescription = null, size = 16.dp)
            Spacer(Modifier.width(6.dp))
            // The label comes from GroupWords.text, which receives a key and an English fallback
            // string.
            Text(GroupWords.text("device_only", "End-to-end encrypted"), style = MaterialTheme.typography.labelMedium)
        }
    }
}

/** A switch; a null handler shows the state without letting it change. */
@Composable
internal fun AppSwitch(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, contentDescription: String) {
    // enabled depends on whether a handler was passed, so a null handler both blocks changes and
    // shows the switch as disabled.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = onCheckedChange != null,
        modifier = Modifier.semantics { this.contentDescription = contentDescription },
    )
}

