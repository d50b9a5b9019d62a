/*
 * Draws a circular avatar filled with a theme color, showing either a group icon or up to two
 * uppercase initials taken from the name's whitespace-separated words.
 */
package com.daldato.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon

/** Circle with the initials of [name] (a group icon when [isGroup]). */
@Composable
fun Avatar(
    name: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    accent: Boolean = false,
    compact: Boolean = false,
    isGroup: Boolean = false,
) {
    val colors = MaterialTheme.colorScheme
    // The accent flag switches background and foreground together, so the text always uses the
    // "on" color that matches its fill.
    val background = if (accent) colors.primary else colors.secondaryContainer
    val foreground = if (accent) colors.onPrimary else colors.onSecondaryContainer
    Box(modifier.size(size).background(background, CircleShape), contentAlignment = Alignment.Center) {
        if (isGroup) {
            // The icon is half the circle's size, so the default 40.dp avatar gets a 20.dp icon.
            SaatvaIcon(AppIcon.Group, contentDescription = null, tint = foreground, size = size / 2)
        } else {
            // Trimming and then splitting on whitespace runs turns "  Ana  Maria Lopez" into three
            // words. A blank name splits into one empty item, which the filter drops, so it shows
            // no initials.
            val words = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            // For "Ana Maria Lopez" this gives "AM", or just "A" when compact is set.
            val initials = words.take(if (compact) 1 else 2).joinToString("") { it.take(1).uppercase() }
            // The font size scales with the circle, so the default 40.dp gives 16.sp.
            Text(initials, color = foreground, fontSize = (size.value * 0.4f).sp)
        }
    }
}
