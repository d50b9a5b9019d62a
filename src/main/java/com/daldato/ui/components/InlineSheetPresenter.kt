/*
 * Implements SheetPresenter by drawing the sheet in the normal layout flow, as a full-width tinted
 * surface. The surface holds a title row with a close button, and the caller's content sits below
 * it. Closing is only reported through onDismiss, because the presenter keeps no open or closed
 * state.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.localization.Strings

/** Draws a sheet in place: a title row with a close button above the content. */
internal object InlineSheetPresenter : SheetPresenter {
    @Composable
    override fun Sheet(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
        Surface(Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
            Column(Modifier.padding(16.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the title all the width the close button leaves, which
                    // keeps the button at the right edge.
                    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    TextButton(onClick = onDismiss) { Text(Strings.close) }
                }
                // The content sits directly under the title row, inside the same 16.dp padding.
                content()
            }
        }
    }
}
