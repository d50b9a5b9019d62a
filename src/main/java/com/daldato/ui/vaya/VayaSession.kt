package com.daldato.ui.vaya

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The parts of an open Vaya that must outlive the sheet: the companion, whether
 * she has been introduced, the mode and the thread. Held in memory only.
 */
internal object VayaSession {
    var persona by mutableStateOf(VayaPersona())
    var introDone by mutableStateOf(false)

    private var temporaryState by mutableStateOf(false)

    /**
     * Setting the same value again is a no-op, so the thread survives it.
     */
    var temporary: Boolean
        get() = temporaryState
        set(value) {
            // The thread is cleared before the flag flips, so nothing observes the new mode
            // alongside lines from the old one.
            if (value != temporaryState) {
                // Switching between temporary and persistent starts a fresh thread.
                lines.clear()
                temporaryState = value
            }
        }

    var mode by mutableStateOf(VayaMode.TALK)

    /**
     * A snapshot list, so composables reading it recompose when lines are added or the thread is
     * cleared.
     */
    val lines: SnapshotStateList<VayaLine> = mutableStateListOf()
}
