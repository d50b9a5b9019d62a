package com.daldato.ui.window

/**
 * Reads and writes the remembered main-window state.
 */
internal interface WindowStateStore {
    /** The remembered window state, or null when nothing has been saved yet. */
    fun load(): SavedWindow?

    /** Remember the given window state. */
    fun save(window: SavedWindow)
}
