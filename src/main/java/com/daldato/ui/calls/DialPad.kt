/*
 * Renders a phone dial pad whose number is held by the caller: every edit goes out through
 * onNumberChange, built with DialNumber helpers, and comes back as the new number parameter.
 * DialPad stacks a NumberDisplay, a four-by-three grid of KeyButton circles and a
 * CallOptionButtons strip. It also maps physical key presses on the focused pad to the same edits
 * as the on-screen keys. Each call option's availability comes from the CallLauncher composition
 * local, filtered first by whether the number is dialable and then by the busy flag.
 * CallOptionButtons keeps the last unavailable reason in its own state when no handler takes it.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/** Rendered key: digit, plus the letter group shown beneath it (phone-keypad style). */
private data class DialKey(val symbol: Char, val letters: String)

/**
 * Order matters: DialPad splits this list into rows of three, so these twelve entries become the
 * four keypad rows top to bottom. The "+" under '0' advertises that key's long press.
 */
private val KEYS = listOf(
    DialKey('1', ""), DialKey('2', "ABC"), DialKey('3', "DEF"),
    DialKey('4', "GHI"), DialKey('5', "JKL"), DialKey('6', "MNO"),
    DialKey('7', "PQRS"), DialKey('8', "TUV"), DialKey('9', "WXYZ"),
    DialKey('*', ""), DialKey('0', "+"), DialKey('#', ""),
)

/**
 * Builds the spoken label for a key. Digits fill the {digit} placeholder of one shared template,
 * while star and hash have their own strings.
 */
private fun keyLabel(symbol: Char): String =
    when (symbol) {
        '*' -> Strings.key_star
        '#' -> Strings.key_hash
        else -> Strings.key_digit.replace("{digit}", symbol.toString())
    }

/**
 * On-screen + keyboard keypad. The keypad itself is forced LTR (a phone digit
 * pad is never mirrored) and its keys shrink with the available height; the
 * area scrolls when space runs out. Keyboard digits, `*`, `#` and `+` are
 * captured on the pad, Backspace edits, Escape clears, and Enter places a
 * mobile call when one is available. A recognized match shows its name under
 * the number. Unavailable call options stay clickable and show their reason.
 */
@Composable
fun DialPad(
    number: String,
    onNumberChange: (String) -> Unit,
    onCall: (CallMode) -> Unit,
    modifier: Modifier = Modifier,
    /** Opens chat with this number; null hides the chat button. */
    onMessage: (() -> Unit)? = null,
    /** While true, app calls and messaging are unavailable (discovery in progress). */
    busy: Boolean = false,
) {
    // Supplies per-mode availability and whether mobile calls exist at all on this platform.
    val launcher = LocalCallLauncher.current
    // May be absent, in which case no match name is ever shown.
    val matcher = LocalPhoneNumberMatcher.current
    // A name lookup runs only for a dialable number, so partial or invalid input never shows a
    // contact name.
    val match = if (DialNumber.isDialable(number)) matcher?.match(number) else null
    // Gates the Enter shortcut, every call option and the message button.
    val dialable = DialNumber.isDialable(number)
    // Physical keys work once the pad itself has focus: focusable + focus ring,
    // digits/*/#/+ append, Backspace edits, Enter -> mobile call, Escape -> clear.
    val dialPadFocus = remember { MutableInteractionSource() }
    // Turns true only while the pad container itself holds focus, and drives the focus ring below.
    val focused by dialPadFocus.collectIsFocusedAsState()
    // Read once and shared by the Enter shortcut and the mobile option, so both always agree on
    // whether a mobile call can be placed.
    val mobileAvailability = launcher.availability(CallMode.MOBILE)
    BoxWithConstraints(
        modifier = modifier
            .onKeyEvent { key ->
                if (key.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only KeyDown events reach here. Returning true consumes the event, and false
                // lets it continue to other handlers.
                when (key.key) {
                    // Uses the same backspace rule as the on-screen delete button.
                    Key.Backspace -> { onNumberChange(DialNumber.backspace(number)); true }
                    Key.Escape -> { onNumberChange(""); true }
                    // Enter is consumed only when it actually places a call. It ignores busy, just
                    // as the mobile option does.
                    Key.Enter, Key.NumPadEnter -> {
                        if (dialable && mobileAvailability is CallAvailability.Available) {
                            onCall(CallMode.MOBILE)
                            true
                        } else false
                    }
                    else -> {
                        // Matching on the produced character rather than on Key lets shifted
                        // symbols such as '*', '#' and '+' work whichever physical key produced
                        // them.
                        val char = key.utf16CodePoint.toChar()
                        if (char in "0123456789*#+") {
                            onNumberChange(DialNumber.append(number, char))
                            true
                        } else false
                    }
                }
            }
            .focusable(interactionSource = dialPadFocus)
            .then(
                if (focused) {
                    // The ring appears only while the pad has focus, signalling that keyboard
                    // input will land here.
                    Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp))
                } else {
                    Modifier
                }
            )
            .semantics { isTraversalGroup = true },
    ) {
        // Keys shrink with the height left over for the keypad.
        val keySize = ((maxHeight - 260.dp) / 4).coerceIn(52.dp, 76.dp)
        // Key size is the height left after about 260dp of other content, split over four rows and
        // clamped to 52–76dp. At 600dp it is (600−260)/4 = 85, clamped to 76. At 400dp it is 35,
        // raised to 52, and the scroll state absorbs the overflow.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Receives the same edit rules as the Backspace and Escape keys.
            NumberDisplay(
                number = number,
                matchName = match?.displayName,
                onBackspace = { onNumberChange(DialNumber.backspace(number)) },
                onClear = { onNumberChange("") },
            )
            Spacer(Modifier.height(12.dp))
            // The keypad stays LTR whatever the app's layout direction.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Runs with layout direction forced to LTR, so the rows keep 1-2-3 from left to
                // right.
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Twelve keys in chunks of three give four rows.
                    KEYS.chunked(3).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            // Each press appends to the number captured at this composition, which
                            // recomposition refreshes after every change. Only '0' gets a long
                            // press, and it appends '+' instead.
                            row.forEach { key ->
                                KeyButton(
                                    key = key,
                                    size = keySize,
                                    onPress = { onNumberChange(DialNumber.append(number, key.symbol)) },
                                    onLongPress = if (key.symbol == '0') {
                                        { onNumberChange(DialNumber.append(number, '+')) }
                                    } else null,
                                )
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Options appear in a fixed order: app audio, app video, then mobile when the platform
            // has it.
            CallOptionButtons(
                options = buildList<Pair<CallMode, CallAvailability>> {
                    // App calls pass through both the dialable and busy checks before the launcher
                    // is asked.
                    add(CallMode.SAATVA_AUDIO to callAvailabilityFor(dialable, busy, launcher, CallMode.SAATVA_AUDIO))
                    add(CallMode.SAATVA_VIDEO to callAvailabilityFor(dialable, busy, launcher, CallMode.SAATVA_VIDEO))
                    // Mobile calls are only offered where the platform supports them.
                    if (launcher.supportsMobileNetwork) {
                        // The mobile option checks only dialability and skips busy, since
                        // discovery affects app calls only.
                        add(
                            CallMode.MOBILE to
                                if (!dialable) CallAvailability.Unavailable(Strings.enter_number_first)
                                else mobileAvailability
                        )
                    }
                },
                onCall = onCall,
            )
            // The button exists only when a handler is given, and it is disabled while the number
            // is not dialable or discovery is running.
            onMessage?.let {
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = it,
                    enabled = dialable && !busy,
                ) {
                    Text(Strings.message)
                }
            }
        }
    }
}

/**
 * Checks run in order, so a missing number outranks busy. An empty number with busy true yields
 * enter_number_first, not discovery_checking.
 */
private fun callAvailabilityFor(
    dialable: Boolean,
    busy: Boolean,
    launcher: CallLauncher,
    mode: CallMode,
): CallAvailability = when {
    !dialable -> CallAvailability.Unavailable(Strings.enter_number_first)
    busy -> CallAvailability.Unavailable(Strings.discovery_checking)
    else -> launcher.availability(mode)
}

/**
 * Shows the number, or a placeholder when it is empty, with a delete button and a clear button.
 * The matched name appears underneath when there is one.
 */
@Composable
private fun NumberDisplay(
    number: String,
    matchName: String?,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
) {
    // Width is capped at 420dp so the number stays compact on wide screens.
    Column(
        modifier = Modifier.fillMaxWidth().widthIn(max = 420.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Balances the delete button so the number stays centred.
            Spacer(Modifier.width(48.dp))
            // An empty number shows the enter_number prompt in place of the digits.
            Text(
                text = number.ifEmpty { Strings.enter_number },
                // Screen readers get the spoken form of the number instead of the raw glyphs.
                modifier = Modifier.weight(1f).semantics {
                    // Polite mode lets screen readers announce each change without interrupting
                    // current speech.
                    liveRegion = LiveRegionMode.Polite
                    contentDescription = when {
                        // An empty number gets its own phrase instead of the spoken form of an
                        // empty string.
                        number.isEmpty() -> Strings.no_number_entered
                        else -> Strings.entered_number
                            .replace("{number}", DialNumber.spoken(number))
                    }
                },
                color = if (number.isEmpty()) {
                    // The placeholder uses the muted colour and a smaller style so it reads as a
                    // hint, not as entered digits.
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = if (number.isEmpty()) {
                    MaterialTheme.typography.titleMedium
                } else {
                    // Entered digits use a headline style with the font size fixed at 30sp.
                    MaterialTheme.typography.headlineMedium.copy(fontSize = 30.sp)
                },
            )
            // Disabled while the number is empty, since there is nothing to delete.
            DeleteButton(
                enabled = number.isNotEmpty(),
                onBackspace = onBackspace,
                onClear = onClear,
            )
        }
        // Appears only when DialPad found a match for a dialable number.
        if (matchName != null) {
            Text(
                text = matchName,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // A visible clear action for users who do not know about the delete button's long press.
        if (number.isNotEmpty()) {
            TextButton(onClick = onClear) {
                Text(Strings.clear)
            }
        }
    }
}

/** Tap deletes one digit, long press clears the whole number. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DeleteButton(
    enabled: Boolean,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
) {
    // 48dp matches the spacer on the other side, keeping the number centred.
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .combinedClickable(
                enabled = enabled,
                onClickLabel = Strings.delete_digit,
                role = Role.Button,
                onLongClickLabel = Strings.clear,
                onLongClick = onClear,
                onClick = onBackspace,
            )
            .semantics { contentDescription = Strings.delete_digit },
        contentAlignment = Alignment.Center,
    ) {
        // The description is null because the surrounding Box already carries delete_digit.
        SaatvaIcon(AppIcon.Back, contentDescription = null, enabled = enabled)
    }
}

/**
 * A single circular key. The symbol and letter group are drawn inside, while semantics expose a
 * single spoken label.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun KeyButton(
    key: DialKey,
    size: Dp,
    onPress: () -> Unit,
    onLongPress: (() -> Unit)?,
) {
    // Passed to combinedClickable so this key's own focus state drives its ring, independent of
    // the pad's focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Surface(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .then(
                if (focused) {
                    Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
                } else {
                    Modifier
                }
            )
            .combinedClickable(
                interactionSource = interaction,
                indication = LocalIndication.current,
                role = Role.Button,
                onLongClickLabel = if (onLongPress != null) Strings.key_plus else null,
                onLongClick = onLongPress,
                onClick = onPress,
            )
            .semantics {
                // Replaces the visible glyphs with the spoken key name. Only the '0' key, which
                // has a long press, also announces the long-press hint.
                contentDescription = keyLabel(key.symbol)
                if (onLongPress != null) {
                    stateDescription = Strings.long_press_for_plus
                }
            },
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // Clears the inner texts from semantics, so a screen reader says the key label once
        // instead of also reading "2 ABC".
        Column(
            modifier = Modifier.clearAndSetSemantics { },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(key.symbol.toString(), style = MaterialTheme.typography.headlineSmall)
            if (key.letters.isNotEmpty()) {
                Text(
                    key.letters,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Call option strip. Unavailable options stay clickable: their reason goes to
 * [onUnavailable], or is shown below the strip when no handler is given.
 */
@Composable
fun CallOptionButtons(
    options: List<Pair<CallMode, CallAvailability>>,
    onCall: (CallMode) -> Unit,
    onUnavailable: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Holds the most recent unavailable reason. Each such click replaces the previous one, and it
    // survives recomposition.
    var reason by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = modifier.fillMaxWidth().widthIn(max = 420.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Every option takes an equal share of the row's width.
            options.forEach { (mode, availability) ->
                val available = availability is CallAvailability.Available
                // Null both for Available and for any availability that is not Unavailable. In
                // that second case a click does nothing.
                val unavailableReason = (availability as? CallAvailability.Unavailable)?.reason
                val shape = RoundedCornerShape(16.dp)
                Surface(
                    onClick = {
                        if (available) {
                            onCall(mode)
                        } else if (unavailableReason != null) {
                            // A supplied handler takes the reason, and the inline text is used
                            // only when there is none.
                            if (onUnavailable != null) {
                                onUnavailable(unavailableReason)
                            } else {
                                reason = unavailableReason
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 72.dp)
                        .semantics {
                            role = Role.Button
                            // Announces either the unavailable reason or a generic available
                            // state.
                            stateDescription = unavailableReason ?: Strings.available
                        },
                    shape = shape,
                    color = if (available) {
                        // Available options use the stronger container colour, and unavailable
                        // ones stay muted.
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surfaceContainerHigh
                    },
                ) {
                    Column(
                        modifier = Modifier.padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The icon is decorative because the label text below names the mode.
                        SaatvaIcon(callModeIcon(mode), contentDescription = null, enabled = available, size = 28.dp)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = callModeLabel(mode),
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            style = MaterialTheme.typography.labelLarge,
                        )
                        // Every unavailable option shows this same short note whatever its actual
                        // reason. The full reason is reached by clicking it.
                        if (!available) {
                            Text(
                                text = Strings.not_available_yet,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        }
        // Copied into a local val because a delegated var cannot be smart-cast to non-null.
        val shown = reason
        if (shown != null) {
            Text(
                text = shown,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .semantics { liveRegion = LiveRegionMode.Polite },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
