package com.daldato.ui.onboarding

import com.daldato.ui.theme.MotionController

/**
 * Wires the CustomOptions "reduce motion" switch to the global [MotionController]:
 * toggling it sets [MotionController.reduceMotion].
 */
internal object ReduceMotionToggle : (Boolean) -> Unit {
    /**
     * This writes a global flag, so the choice applies app-wide, not only to onboarding screens.
     */
    override fun invoke(enabled: Boolean) {
        MotionController.reduceMotion = enabled
    }
}
