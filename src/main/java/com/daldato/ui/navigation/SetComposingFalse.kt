/*
 * Callback that clears the shared composing flag set by ChatsPaneRowContent.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState

internal class SetComposingFalse(private val composing: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        composing.value = false
    }
}
