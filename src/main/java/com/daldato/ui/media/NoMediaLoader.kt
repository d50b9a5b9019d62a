package com.daldato.ui.media

/** Default when no loader is provided: no [MediaLoader]. */
internal object NoMediaLoader : () -> MediaLoader? {
    /**
     * Always returns null, so callers must handle the absent loader.
     */
    override fun invoke(): MediaLoader? = null
}
