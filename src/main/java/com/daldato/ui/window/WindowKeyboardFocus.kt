package com.daldato.ui.window

import androidx.compose.runtime.internal.StabilityInferred
import java.awt.Canvas
import java.awt.Component
import java.awt.Container
import java.awt.EventQueue
import java.awt.KeyboardFocusManager
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.beans.PropertyChangeListener
import javax.swing.RootPaneContainer

/**
 * Keeps keyboard input reaching a window's content. When the window is
 * focused but the focus owner is missing, the window itself, or one of its
 * root-pane layers, no content component receives keys; focus is then
 * forwarded to the first focusable canvas inside the window.
 */
@StabilityInferred(parameters = 1)
internal object WindowKeyboardFocus {

    /**
     * Keeps [window]'s content receiving keyboard input for the window's
     * lifetime.
     */
    fun install(window: Window) {
        // One shared task for all triggers; each run re-reads the current focus owner, so running
        // it more than once is harmless.
        val forward = Runnable { forwardIfStranded(window) }

        window.addWindowFocusListener(object : WindowAdapter() {
            override fun windowGainedFocus(e: WindowEvent) {
                // Deferred so the check runs after the current focus event
                // has been delivered.
                EventQueue.invokeLater(forward)
            }
        })

        val manager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        val stranding = PropertyChangeListener { e ->
            if (e.newValue != null && e.newValue === window) {
                // The window itself became the focus owner.
                EventQueue.invokeLater(forward)
            }
        }
        // The manager is global, so this listener outlives the window unless removed; it is
        // detached when the window is closed.
        manager.addPropertyChangeListener("focusOwner", stranding)
        window.addWindowListener(object : WindowAdapter() {
            override fun windowClosed(e: WindowEvent) {
                manager.removePropertyChangeListener("focusOwner", stranding)
            }
        })

        // The listeners miss a window that is already focused by the time
        // they register.
        if (window.isFocused) {
            EventQueue.invokeLater(forward)
        }
    }

    /**
     * True when [window] is focused but [owner] is missing, the window
     * itself, or one of its root-pane layers.
     */
    internal fun isStranded(window: Window, owner: Component?): Boolean {
        if (!window.isFocused) return false
        // A null owner while the window is focused still means no component receives keys.
        if (owner == null || owner === window) return true
        val container = window as? RootPaneContainer
        return owner === container?.rootPane ||
            owner === container?.contentPane ||
            owner === container?.layeredPane ||
            owner === container?.glassPane
    }

    internal fun forwardIfStranded(window: Window) {
        val owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
        if (!isStranded(window, owner)) return
        // If no canvas qualifies, focus is left where it is.
        contentTarget(window)?.requestFocusInWindow()
    }

    /**
     * The first showing, focusable and enabled [Canvas] inside [window],
     * found by walking the component tree and skipping the glass pane.
     */
    internal fun contentTarget(window: Window): Component? {
        // Null for windows without a root pane, so nothing is skipped there.
        val glass = (window as? RootPaneContainer)?.glassPane

        fun walk(component: Component): Component? {
            // The glass pane covers the content; a canvas under it would be found before the real
            // content.
            if (component === glass) return null
            if (component is Canvas && component.isShowing && component.isFocusable && component.isEnabled) {
                return component
            }
            if (component is Container) {
                for (child in component.components) {
                    // Depth-first in child order, so the first qualifying canvas in z-order
                    // listing wins.
                    walk(child)?.let { return it }
                }
            }
            return null
        }

        return walk(window)
    }
}
