package com.daldato.ui.theme

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding

/**
 * Process-wide motion switch. `reduceMotion` starts out `false`.
 */
object MotionController {
    /**
     * Shared by the whole process; a change affects every caller of spec().
     */
    var reduceMotion: Boolean by mutableStateOf(false)

    /**
     * Duration spec for the app's own transitions, collapsed to an instant snap
     * when [reduceMotion] is on.
     */
    fun <T> spec(durationMillis: Int = 180): AnimationSpec<T> {
        // Because reduceMotion is Compose state, composables that call spec() pick up a toggle on
        // their next recomposition. The default gives a 180 ms tween; with reduceMotion on, any
        // duration becomes a snap.
        return if (reduceMotion) snap() else tween(durationMillis = durationMillis)
    }

    /** Saves the reduce-motion choice to the account settings and applies it once saved. */
    suspend fun setReduceMotion(binding: OnboardingBinding?, enabled: Boolean, onUnavailable: (String) -> Unit) {
        val settings = binding?.settings
        val prefs = settings?.load()?.getOrNull()
        if (settings == null || prefs == null) {
            onUnavailable(Strings.preferences_save_failed)
            return
        }
        val result = settings.save(prefs.copy(settings = prefs.settings.copy(reducedMotion = enabled)))
        if (result.isSuccess) reduceMotion = enabled else onUnavailable(Strings.preferences_save_failed)
    }
}
