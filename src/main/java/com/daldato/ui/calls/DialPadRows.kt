/*
 * Lays out KEYS in rows of three, and each key appends its symbol when clicked. Only the '0' key
 * also gets a long-click, which appends '+' to an empty number and '0' otherwise. The handlers
 * capture the current number, so remember is keyed on it and builds new handlers when the number
 * changes.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DialPadRows(
    keySize: Dp,
    onNumberChange: (String) -> Unit,
    number: String,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // chunked(3) leaves any leftover keys in a shorter last row.
        KEYS.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                row.forEach { key ->
                    KeyButton(
                        key = key,
                        keySize = keySize,
                        onClick = remember(onNumberChange, number, key) { AppendKeyHandler(onNumberChange, number, key) },
                        onLongClick = if (key.symbol == '0') remember(onNumberChange, number) { AppendZeroOrPlusHandler(onNumberChange, number) } else null,
                    )
                }
            }
        }
    }
}
