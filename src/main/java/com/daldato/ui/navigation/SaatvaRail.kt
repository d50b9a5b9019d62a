/*
 * Draws a side navigation rail whose width animates between 80dp collapsed and 208dp expanded,
 * with a thin divider line on its start edge. SaatvaRail lays out an optional header, one RailItem
 * per destination and, when a toggle callback is given, a toggle item pinned to the bottom.
 * RailItem reads hover and focus from one interaction source to choose its background, focus ring
 * and, for the collapsed toggle, a RailTooltip popup. BadgedIcon and badgeText turn a
 * destination's badge count into an unread dot or a capped number, while each item exposes a
 * single merged accessibility description.
 */
package com.daldato.ui.navigation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider

import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.BrandColors
import com.daldato.ui.theme.MotionController

/**
 * Navigation rail with two states: **collapsed** (icon + small label)
 * or **expanded** (icon + full label). The destinations sit at the top;
 * an optional toggle at the bottom flips [expanded]. The container is
 * `surfaceContainer`, the active item a `secondaryContainer` pill, and
 * the width animates through [MotionController].
 */
@Composable
internal fun SaatvaRail(
    destinations: List<RailDestination>,
    selectedRoute: String,
    onSelect: (String) -> Unit,
    expanded: Boolean,
    onToggleExpanded: (() -> Unit)?,
    modifier: Modifier = Modifier,
    header: (@Composable (expanded: Boolean) -> Unit)? = null,
) {
    // The width is recomputed from the expanded flag on every recomposition, so callers only flip
    // the flag and the rail animates toward the new target.
    val width by animateDpAsState(
        targetValue = if (expanded) 208.dp else 80.dp,
        animationSpec = MotionController.spec(),
        label = "railWidth",
    )
    Surface(
        modifier = modifier.fillMaxHeight().width(width),
        color = MaterialTheme.colorScheme.surfaceContainer,
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.Top,
        ) {
            // This 1dp line sits before the content Column, so it lands on the start edge of the
            // rail, the same side the collapsed tooltip opens toward in left-to-right layouts.
            Box(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .width(BorderWidth)
                        .background(MaterialTheme.colorScheme.outlineVariant),
            )
            Column(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The header gets the current expanded flag so it can pick its own compact or wide
                // form.
                if (header != null) {
                    Box(
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) { header(expanded) }
                }
                // Selection is plain string equality, so no item is highlighted when no route
                // matches, and every destination sharing the selected route is highlighted.
                destinations.forEach { dest ->
                    val selected = dest.route == selectedRoute
                    RailItem(dest, selected, expanded, onClick = { onSelect(dest.route) })
                }
                // This weighted spacer soaks up the free height, which pushes the toggle to the
                // bottom of the rail.
                Spacer(Modifier.weight(1f))
                if (onToggleExpanded != null) {
                    // The toggle reuses RailItem through a synthetic destination with an empty
                    // route, and its selected flag is forced to false, so it never shows the
                    // selected pill even if selectedRoute is empty.
                    RailItem(
                        destination =
                            RailDestination(
                                route = "",
                                label = if (expanded) Strings.rail_collapse else Strings.rail_expand,
                                icon = if (expanded) AppIcon.ChevronEnd else AppIcon.Back,
                            ),
                        selected = false,
                        expanded = expanded,
                        onClick = onToggleExpanded,
                        isToggle = true,
                    )
                }
            }
        }
    }
}

@Composable
private fun RailItem(
    destination: RailDestination,
    selected: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
    isToggle: Boolean = false,
) {
    // A single interaction source feeds both hoverable and the clickable or selectable below, so
    // hovered and focused both describe this one item.
    val interaction = remember { MutableInteractionSource() }
    val hovered by interaction.collectIsHoveredAsState()
    val focused by interaction.collectIsFocusedAsState()
    val colors = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(16.dp)

    // Selection takes priority, so a selected item keeps its container colour while hovered or
    // focused.
    val background =
        when {
            selected -> colors.secondaryContainer
            hovered || focused -> colors.onSurface.copy(alpha = 0.06f)
            else -> Color.Transparent
        }
    // labelColor is used only by the collapsed label and onLabelColor only by the expanded one.
    val labelColor = if (selected) colors.onSecondaryContainer else colors.onSurfaceVariant
    val onLabelColor = if (selected) colors.onSecondaryContainer else colors.onSurface
    // The spoken description adds the unread text only when the count is positive, and it uses the
    // raw count. A count of 150 is spoken with 150 even though the visual badge reads 99+.
    val description =
        destination.label + if (destination.badgeCount > 0) ", " +
            Strings.unread_count.replace("{count}", destination.badgeCount.toString()) else ""

    // Clip comes before background so the fill is rounded, and the border is applied after the
    // fill so the focus ring draws on top of it.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .clip(shape)
                .background(background)
                .then(
                    if (focused) {
                        // The 2dp primary ring is the only focus indicator, because both click
                        // modifiers below pass a null indication.
                        Modifier.border(2.dp, colors.primary, shape)
                    } else {
                        Modifier
                    },
                )
                .hoverable(interactionSource = interaction)
                .pointerHoverIcon(PointerIcon.Hand)
                .then(
                    if (isToggle) {
                        // The toggle is announced as a button without a selected state, while
                        // destinations below are announced as tabs that carry their selected flag.
                        Modifier.clickable(
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Button,
                            onClick = onClick,
                        )
                    } else {
                        Modifier.selectable(
                            selected = selected,
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Tab,
                            onClick = onClick,
                        )
                    },
                )
                .semantics { contentDescription = description },
        contentAlignment = Alignment.TopStart,
    ) {
        // The accent bar is 4 by 24dp, centred vertically on the start edge, and rounded only on
        // its end side so it reads as a tab marker.
        if (selected) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.CenterStart)
                        .width(4.dp)
                        .height(24.dp)
                        .clip(
                            RoundedCornerShape(
                                topEnd = 4.dp,
                                bottomEnd = 4.dp,
                            ),
                        )
                        .background(BrandColors.AccentOrange),
            )
        }
        // Inner layouts clear their semantics so screen readers hear only the container's
        // description, not the icon and text again.
        if (expanded) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 12.dp)
                        .clearAndSetSemantics {},
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No dot is drawn here because the expanded row shows the numeric badge instead.
                BadgedIcon(destination, showDot = false)
                Spacer(Modifier.width(14.dp))
                Text(
                    text = destination.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelLarge,
                    color = onLabelColor,
                    maxLines = if (isToggle) 2 else 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (destination.badgeCount > 0) {
                    // badgeText caps the visible number, so 5 shows as 5 and 120 shows as 99+.
                    val badgeText = badgeText(destination.badgeCount)
                    Text(
                        text = badgeText,
                        modifier =
                            Modifier
                                .clip(CircleShape)
                                .background(colors.primary)
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.onPrimary,
                    )
                }
            }
        } else {
            // The collapsed toggle shows no text and uses 12dp vertical padding instead of 8dp,
            // which keeps its icon-only height closer to that of the labelled items.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical =
                                if (isToggle) 12.dp else 8.dp,
                        )
                        .clearAndSetSemantics {},
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // In the collapsed form the unread count shrinks to a dot on the icon.
                BadgedIcon(destination, destination.badgeCount > 0)
                if (!isToggle) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = destination.label,
                        style = MaterialTheme.typography.labelSmall,
                        color = labelColor,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                }
            }
            // The collapsed toggle has no visible label, so it shows one as a tooltip.
            if (isToggle && (hovered || focused)) {
                RailTooltip(description)
            }
        }
    }
}

@Composable
private fun BadgedIcon(
    destination: RailDestination,
    showDot: Boolean = false,
) {
    // The icon has no description of its own because the enclosing item already supplies the
    // merged one.
    Box(contentAlignment = Alignment.TopStart) {
        SaatvaIcon(icon = destination.icon, contentDescription = null, size = 26.dp)
        if (showDot) {
            // The dot is a 10dp circle filled with the rail colour, then padded by 2dp and filled
            // with primary. This leaves a 6dp coloured dot inside a ring that cuts it visually
            // away from the icon.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
            )
        }
    }
}

@Composable
private fun RailTooltip(text: String) {
    // Places the tooltip beside the anchor, vertically centred and kept inside the window.
    val provider =
        remember {
            // The provider has no inputs, so it is remembered once and reused for every placement.
            object : PopupPositionProvider {
                override fun calculatePosition(
                    anchorBounds: IntRect,
                    windowSize: IntSize,
                    layoutDirection: LayoutDirection,
                    popupContentSize: IntSize,
                ): IntOffset {
                    // IntOffset works in pixels, so this gap is 8 pixels, not 8dp.
                    val gap = 8
                    // This centres the popup on the anchor. Anchor top 100, height 52 and popup
                    // height 24 give 100 + 14 = 114. A popup taller than the anchor gets a
                    // negative term and starts above the anchor's top.
                    val y = anchorBounds.top + (anchorBounds.height - popupContentSize.height) / 2
                    val x =
                        if (layoutDirection == LayoutDirection.Ltr) {
                            // In left-to-right layouts the popup ends 8px before the anchor. With
                            // anchor left 900 and popup width 120, x is 900 - 120 - 8 = 772.
                            anchorBounds.left - popupContentSize.width - gap
                        } else {
                            anchorBounds.right + gap
                        }
                    // maxOf(0, ...) keeps the upper bound at least 0, because coerceIn throws when
                    // the minimum exceeds the maximum, which would happen for a popup wider than
                    // the window. y is only floored at 0.
                    return IntOffset(
                        x = x.coerceIn(0, maxOf(0, windowSize.width - popupContentSize.width)),
                        y = y.coerceAtLeast(0),
                    )
                }
            }
        }
    // A non-focusable popup leaves keyboard focus on the toggle, whose focused state is what keeps
    // this tooltip shown.
    Popup(popupPositionProvider = provider, focusable = false) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                maxLines = 2,
            )
        }
    }
}

/**
 * This is the width of the divider line drawn on the rail's start edge.
 */
private val BorderWidth = 1.dp

/**
 * Counts above 99 collapse to "99+". Callers only pass positive counts, although 0 would simply
 * come back as "0".
 */
private fun badgeText(count: Int): String = if (count > 99) "99+" else count.toString()
