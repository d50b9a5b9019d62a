package com.daldato.ui.components

import androidx.compose.runtime.Composable

/** Презентер листов (sheet) с заголовком, закрытием и произвольным содержимым. */
internal interface SheetPresenter {
    /**
     * The implementation owns the sheet frame; content supplies only the body, and onDismiss
     * closes it.
     */
    @Composable
    fun Sheet(
        title: String,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    )
}
