package com.daldato.ui.media

import com.daldato.ui.localization.Strings

/** Visual media playback action that only reports the "playback unavailable" notice. */
internal class VisualMediaUnavailable(private val onUnavailable: (String) -> Unit) : () -> Unit {
    /**
     * Each call reports the current localized notice rather than starting playback.
     */
    override fun invoke() = onUnavailable(Strings.media_playback_unavailable)
}
