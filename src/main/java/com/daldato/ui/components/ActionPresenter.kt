package com.daldato.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Helper interface that renders items with one or more actions.
 */
fun interface ActionPresenter {
    /**
     * Implementations must eventually call content exactly once so the wrapped item is always
     * drawn; actions may be empty.
     */
    @Composable
    fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    )
}
