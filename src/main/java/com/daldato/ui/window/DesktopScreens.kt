/*
 * Reports screen work areas, each a display's bounds shrunk by its screen insets, either for every
 * display or for the one under the mouse pointer; a headless environment always gets a fixed
 * 1280x800 fallback at the origin.
 */
package com.daldato.ui.window

import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Toolkit

/**
 * Available screen work areas (screen bounds minus insets).
 */
object DesktopScreens {
    private val fallback = WorkArea(0, 0, 1280, 800)

    private fun workArea(gc: GraphicsConfiguration): WorkArea {
        val b = gc.bounds
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(gc)
        // Example: a 1920x1080 screen at the origin with a 40-pixel bottom inset gives x 0, y 0,
        // width 1920, height 1040.
        return WorkArea(
            x = b.x + insets.left,
            y = b.y + insets.top,
            width = b.width - insets.left - insets.right,
            height = b.height - insets.top - insets.bottom,
        )
    }

    fun workAreas(): List<WorkArea> {
        if (GraphicsEnvironment.isHeadless()) return listOf(fallback)
        return GraphicsEnvironment.getLocalGraphicsEnvironment()
            .screenDevices
            .map { workArea(it.defaultConfiguration) }
    }

    /** Work area of the display holding the mouse pointer (fallback: primary). */
    fun activeWorkArea(): WorkArea {
        if (GraphicsEnvironment.isHeadless()) return fallback
        // An exception or a null pointer info falls back to the default screen device.
        val pointer = try {
            MouseInfo.getPointerInfo()?.device
        } catch (_: Exception) {
            null
        }
        val device = pointer
            ?: GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice
        return workArea(device.defaultConfiguration)
    }
}
