@file:JvmName("AppIconKt")

package com.daldato.ui.icons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Platform raster loader for classic icons; null when none is provided. */
val LocalRasterIcons = staticCompositionLocalOf<RasterIconLoader?> { null }

/**
 * Draws [icon] as the platform raster when one is available, otherwise as its ImageVector.
 *
 * @param monochrome true to skip the raster and draw the vector with [tint].
 */
@Composable
fun SaatvaIcon(
    icon: AppIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
    enabled: Boolean = true,
    monochrome: Boolean = false,
    size: Dp = 24.dp,
) {
    // Monochrome drawing always takes the vector path, so the tint applies; otherwise the icon's
    // raster slot, which may be null, is tried first.
    val slot = if (monochrome) null else icon.raster
    // A null slot, a missing loader in LocalRasterIcons or an unknown slot name all yield null
    // here and fall through to the vector.
    val painter = slot?.let { LocalRasterIcons.current?.painter(it) }
    if (painter != null) {
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            // Alpha carries enabled/disabled; tint is ignored for rasters.
            alpha = if (enabled) 1f else 0.38f,
        )
    } else {
        // Disabled vectors are dimmed by lowering the tint's alpha to 0.38, the same factor the
        // raster branch applies as image alpha.
        Icon(
            imageVector = icon.vector,
            contentDescription = contentDescription,
            modifier = modifier.size(size),
            tint = if (enabled) tint else tint.copy(alpha = 0.38f),
        )
    }
}
