/*
 * Persists the window's position, size and maximized flag under five preference keys, and restores
 * them only when a positive width and height were stored.
 */
package com.daldato.ui.window

import java.util.prefs.Preferences

/**
 * [WindowStateStore] backed by the user-scoped Java Preferences node. It
 * reads/writes through the injected [Preferences] node so tests can supply an
 * isolated one.
 */
class PreferencesWindowStateStore(
    private val prefs: Preferences = Preferences.userRoot().node("com/daldato/desktop/window"),
) : WindowStateStore {

    override fun load(): SavedWindow? {
        val width = prefs.getInt(KEY_WIDTH, -1)
        val height = prefs.getInt(KEY_HEIGHT, -1)
        // Missing keys read as -1, so a window that was never saved loads as null; x and y default
        // to 0.
        if (width <= 0 || height <= 0) return null
        return SavedWindow(
            bounds = WindowBounds(prefs.getInt(KEY_X, 0), prefs.getInt(KEY_Y, 0), width, height),
            maximized = prefs.getBoolean(KEY_MAXIMIZED, false),
        )
    }

    override fun save(window: SavedWindow) {
        prefs.putInt(KEY_X, window.bounds.x)
        prefs.putInt(KEY_Y, window.bounds.y)
        prefs.putInt(KEY_WIDTH, window.bounds.width)
        prefs.putInt(KEY_HEIGHT, window.bounds.height)
        prefs.putBoolean(KEY_MAXIMIZED, window.maximized)
        // Flush pushes the values to the backing store now, not at a later sync; a
        // BackingStoreException from it propagates to the caller.
        prefs.flush()
    }

    private companion object {
        const val KEY_X = "x"
        const val KEY_Y = "y"
        const val KEY_WIDTH = "width"
        const val KEY_HEIGHT = "height"
        const val KEY_MAXIMIZED = "maximized"
    }
}
