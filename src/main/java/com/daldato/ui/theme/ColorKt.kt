/*
 * Builds the app's light and dark Material 3 color schemes from BrandColors constants plus literal
 * colors, and hands one of them to a composable callback. Both schemes are private top-level
 * values created once when the file's class is initialized, so every call of SaatvaColors reuses
 * the same two objects. The caller picks the scheme through a Boolean; nothing here reads the
 * system setting itself. The JvmName annotation fixes the JVM class for these members as ColorKt.
 */
@file:JvmName("ColorKt")

package com.daldato.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Primary uses the darker AccentGreen with white on it, while PrimaryGreen appears only as
 * surfaceTint. Secondary and tertiary are the two oranges with the dark Text color on them. The
 * surface container levels darken step by step from white toward gray as the level rises.
 */
private val LightColorPalette = lightColorScheme(
    primary = BrandColors.AccentGreen,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3F0DF),
    onPrimaryContainer = BrandColors.AccentGreen,
    inversePrimary = Color(0xFF3CCB7F),
    secondary = BrandColors.PrimaryOrange,
    onSecondary = BrandColors.Text,
    secondaryContainer = Color(0xFFFFE8CC),
    onSecondaryContainer = Color(0xFF7A3300),
    tertiary = BrandColors.AccentOrange,
    onTertiary = BrandColors.Text,
    tertiaryContainer = Color(0xFFFFF3C4),
    onTertiaryContainer = Color(0xFF5C4300),
    background = BrandColors.LightBackground,
    onBackground = BrandColors.Text,
    surface = Color.White,
    onSurface = BrandColors.Text,
    surfaceVariant = Color(0xFFF1F3F5),
    onSurfaceVariant = Color(0xFF5B6472),
    surfaceTint = BrandColors.PrimaryGreen,
    inverseSurface = BrandColors.Text,
    inverseOnSurface = BrandColors.LightBackground,
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = BrandColors.SecondaryText,
    outlineVariant = Color(0xFFD1D5DB),
    scrim = Color.Black,
    surfaceBright = Color.White,
    surfaceDim = Color(0xFFE5E7EB),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = BrandColors.LightBackground,
    surfaceContainer = Color(0xFFF1F3F5),
    surfaceContainerHigh = Color(0xFFEAEDF0),
    surfaceContainerHighest = Color(0xFFE3E6EA),
)

/**
 * Mirrors the light scheme: AccentGreen moves from primary to primaryContainer and inversePrimary,
 * and each container/onContainer pair for primary, secondary and tertiary swaps places. Tertiary
 * uses Highlight instead of AccentOrange, and surfaceContainer reuses the light theme's Text color
 * as a dark surface.
 */
private val DarkColorPalette = darkColorScheme(
    primary = Color(0xFF3CCB7F),
    onPrimary = Color(0xFF00391B),
    primaryContainer = BrandColors.AccentGreen,
    onPrimaryContainer = Color(0xFFD3F0DF),
    inversePrimary = BrandColors.AccentGreen,
    secondary = BrandColors.PrimaryOrange,
    onSecondary = BrandColors.Text,
    secondaryContainer = Color(0xFF7A3300),
    onSecondaryContainer = Color(0xFFFFE8CC),
    tertiary = BrandColors.Highlight,
    onTertiary = BrandColors.Text,
    tertiaryContainer = Color(0xFF5C4300),
    onTertiaryContainer = Color(0xFFFFF3C4),
    background = Color(0xFF111827),
    onBackground = BrandColors.LightBackground,
    surface = Color(0xFF1A2230),
    onSurface = BrandColors.LightBackground,
    surfaceVariant = Color(0xFF273142),
    onSurfaceVariant = Color(0xFFC5CBD3),
    surfaceTint = Color(0xFF3CCB7F),
    inverseSurface = BrandColors.LightBackground,
    inverseOnSurface = BrandColors.Text,
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF8B93A1),
    outlineVariant = Color(0xFF374151),
    scrim = Color.Black,
    surfaceBright = Color(0xFF2B3546),
    surfaceDim = Color(0xFF111827),
    surfaceContainerLowest = Color(0xFF0B111C),
    surfaceContainerLow = Color(0xFF161E2B),
    surfaceContainer = BrandColors.Text,
    surfaceContainerHigh = Color(0xFF263041),
    surfaceContainerHighest = Color(0xFF2F3A4C),
)

/**
 * Picks the Saatva dark or light Material 3 [ColorScheme] and passes it to [content].
 */
@Composable
fun SaatvaColors(
    isSystemInDarkTheme: Boolean,
    content: @Composable (colors: ColorScheme) -> Unit,
) {
    // For example, true yields primary Color(0xFF3CCB7F) on background Color(0xFF111827), while
    // false yields AccentGreen on LightBackground.
    val colors: ColorScheme = if (isSystemInDarkTheme) DarkColorPalette else LightColorPalette
    // The scheme is only passed on, not installed as a MaterialTheme, so the callback must apply
    // or read these colors itself.
    content(colors)
}
