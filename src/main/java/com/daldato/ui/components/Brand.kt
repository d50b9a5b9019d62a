/*
 * Shows an optional brand logo read from LocalBrandLogo, either alone or in front of a one-line
 * heading title. BrandTitle checks the same local that BrandLogo reads, so the spacer appears only
 * when a logo will be drawn.
 */
package com.daldato.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldato.ui.localization.Strings

/**
 * The null default lets apps that provide no painter show titles without a logo.
 */
val LocalBrandLogo = staticCompositionLocalOf<Painter?> { null }

/** Square brand logo from [LocalBrandLogo]; draws nothing when no logo is provided. */
@Composable
fun BrandLogo(modifier: Modifier = Modifier, height: Dp = 40.dp) {
    // Returning on null emits nothing, so no empty box takes space.
    val logo = LocalBrandLogo.current ?: return
    Image(
        painter = logo,
        contentDescription = Strings.app_name,
        modifier = modifier.height(height).aspectRatio(1f),
        contentScale = ContentScale.Fit,
    )
}

@Composable
fun BrandTitle(
    title: String,
    logoHeight: Dp = 33.dp,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (LocalBrandLogo.current != null) {
            BrandLogo(height = logoHeight)
            Spacer(Modifier.width(10.dp))
        }
        Text(
            title,
            modifier = Modifier.semantics { heading() },
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
