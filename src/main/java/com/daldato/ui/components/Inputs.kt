/*
 * Thin wrappers over Material 3 inputs that fix the app's defaults. They cover a plain outlined
 * field, a button with a loading state, a padded single-line search box and a dropdown item that
 * takes plain text. A key modifier makes Tab move focus between fields instead of typing.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon

/**
 * Passes its arguments straight to OutlinedTextField and leaves every other option at the Material
 * default.
 */
@Composable
fun SaatvaTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedTextField(value = value, onValueChange = onValueChange, label = label, modifier = modifier, enabled = enabled)
}

/** A button that shows a small progress indicator instead of its text while [loading]. */
@Composable
fun SaatvaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    // The button is disabled while loading, so extra taps cannot fire onClick again before the
    // work ends.
    Button(onClick = onClick, modifier = modifier, enabled = enabled && !loading) {
        // An 18.dp spinner takes the place of the text, not a spot beside it.
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(text)
    }
}

/** Single-line search box with a search icon. */
@Composable
fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first. Full width and padding (12.dp at the sides, 8.dp top and
    // bottom) are chained after it.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        placeholder = { Text(placeholder) },
        leadingIcon = { SaatvaIcon(AppIcon.Search, contentDescription = null) },
        singleLine = true,
        modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
    )
}

@Composable
fun PlatformDropdownMenuItem(text: String, onClick: () -> Unit) {
    DropdownMenuItem(text = { Text(text) }, onClick = onClick)
}

/** Tab and Shift+Tab move focus to the next or previous field instead of typing a tab. */
fun Modifier.tabMovesFocus(): Modifier = composed {
    // The focus manager is read inside composed because the key handler lambda itself is not
    // composable.
    val focus = LocalFocusManager.current
    onPreviewKeyEvent { event ->
        if (event.key != Key.Tab) return@onPreviewKeyEvent false
        // Only key-down moves focus. Key-up is still consumed below, so one press moves focus
        // exactly once.
        if (event.type == KeyEventType.KeyDown) {
            focus.moveFocus(if (event.isShiftPressed) FocusDirection.Previous else FocusDirection.Next)
        }
        // Consuming both Tab events stops the field from inserting a tab character.
        true
    }
}
