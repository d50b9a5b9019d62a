/*
 * Tests WindowPlacementPolicy.place against a single 1920×1040 work area. Saved bounds, written
 * and read back through the Preferences store, are kept along with their maximized flag. Bounds
 * that lie off the screen are centred on it with their size unchanged.
 */
package com.daldato.ui.window

import java.util.UUID
import java.util.prefs.Preferences
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class WindowPlacementTest {
    private val screen = WorkArea(0, 0, 1920, 1040)

    @Test
    fun `saved bounds on a screen are restored from the preferences store`() {
        // A random node name keeps runs from touching each other's data or any real saved window
        // state. The finally block removes the node even when an assertion fails.
        val node = Preferences.userRoot().node("com/daldato/test/window-${UUID.randomUUID()}")
        try {
            val store = PreferencesWindowStateStore(node)
            store.save(SavedWindow(WindowBounds(100, 80, 1000, 700), maximized = true))
            val placement = WindowPlacementPolicy.place(listOf(screen), screen, store.load())
            assertEquals(WindowBounds(100, 80, 1000, 700), placement.bounds)
            assertTrue(placement.maximized)
        } finally {
            node.removeNode()
        }
    }

    @Test
    fun `bounds off every screen are centred on the active screen`() {
        val offScreen = SavedWindow(WindowBounds(3000, 200, 1000, 700), maximized = false)
        val placement = WindowPlacementPolicy.place(listOf(screen), screen, offScreen)
        // The 1000×700 window is centred: x = (1920 − 1000) / 2 = 460 and y = (1040 − 700) / 2 =
        // 170.
        assertEquals(WindowBounds(460, 170, 1000, 700), placement.bounds)
    }
}
