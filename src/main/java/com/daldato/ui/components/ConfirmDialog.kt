/*
 * Offers two ways to ask for confirmation. ConfirmDialog passes its arguments to whatever
 * presenter LocalDialogPresenter currently provides. ConfirmCard draws the question inline as a
 * card. In both cases the result reaches the caller only through the onConfirm and onDismiss
 * callbacks.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.localization.Strings

/** Asks for confirmation through the current [LocalDialogPresenter]. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // How the confirmation looks depends on the presenter in the composition local. This function
    // only forwards the five arguments unchanged.
    LocalDialogPresenter.current.Confirm(title, message, confirmLabel, onConfirm, onDismiss)
}

/** Inline confirmation card: title, text, cancel and confirm buttons. */
@Composable
fun ConfirmCard(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The card keeps no shown or hidden state of its own. It stays on screen as long as the caller
    // keeps it in composition, so the callbacks are where the caller removes it.
    Card(Modifier.fillMaxWidth().padding(16.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(text, style = MaterialTheme.typography.bodyMedium)
            // Arrangement.End puts both buttons at the right edge, with cancel before confirm.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // The cancel label comes from Strings, while the confirm label is supplied by the
                // caller.
                TextButton(onClick = onDismiss) { Text(Strings.cancel) }
                TextButton(onClick = onConfirm) { Text(confirmLabel) }
            }
        }
    }
}
