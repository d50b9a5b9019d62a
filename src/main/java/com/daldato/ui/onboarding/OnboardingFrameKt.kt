@file:JvmName("OnboardingFrameKt")

package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Optional frame for the onboarding stages; null when none is provided.
 */
val LocalOnboardingFrame = staticCompositionLocalOf<OnboardingFrame?> { null }
