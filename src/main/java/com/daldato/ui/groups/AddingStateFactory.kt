/*
 * Builds a new Boolean state for the adding flag, starting at false.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AddingStateFactory : () -> MutableState<Boolean> {
    /**
     * Each call returns a separate state object, so callers do not share a flag.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
