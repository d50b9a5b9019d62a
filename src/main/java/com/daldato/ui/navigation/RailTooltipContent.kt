/*
 * Tooltip body held as a class instance that implements a composable function type, showing the
 * given text in labelMedium style.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class RailTooltipContent(private val text: String) : @Composable () -> Unit {
    /**
     * widthIn comes before padding, so the 240 dp cap includes the 10 dp side padding, leaving at
     * most 220 dp for text.
     */
    @Composable
    override fun invoke() {
        // Tooltip label, capped in width.
        Text(
            text = text,
            modifier = Modifier
                .widthIn(max = 240.dp)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
