/*
 * Pairs a snackbar host with fixed text; show suspends until that snackbar is dismissed or acted
 * on.
 */
package com.daldato.ui.navigation

import androidx.compose.material3.SnackbarHostState

internal class SnackbarMessage(
    private val snackbarHostState: SnackbarHostState,
    private val text: String,
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(text)
    }
}
