package com.daldato.ui.media

import com.daldato.ui.localization.Strings

/** Document download action that only reports the "download unavailable" notice. */
internal class DocumentMediaUnavailable(private val onUnavailable: (String) -> Unit) : () -> Unit {
    /**
     * Each call reports the current localized notice rather than starting a download.
     */
    override fun invoke() = onUnavailable(Strings.media_download_unavailable)
}
