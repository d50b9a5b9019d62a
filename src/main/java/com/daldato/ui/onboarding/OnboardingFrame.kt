package com.daldato.ui.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Frames the onboarding stages; an implementation decides how the stage
 * [content] is laid out.
 */
interface OnboardingFrame {
    /**
     * Implementations must call content exactly once to show the stage.
     */
    @Composable
    fun Frame(modifier: Modifier, content: @Composable () -> Unit)
}
