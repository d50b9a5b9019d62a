package com.daldato.ui.components

import androidx.compose.runtime.Composable

/** Презентер подтверждений и диалогов экрана. */
internal interface DialogPresenter {
    /**
     * Implementations decide how confirmation is shown; callers pass both callbacks, and onDismiss
     * should close the prompt without running onConfirm.
     */
    @Composable
    fun Confirm(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    )

    /** По умолчанию content ПРОСТО рисуется (inline, без обёртки);
     *  [title] и [onDismiss] использует только переопределяющий презентер. */
    @Composable
    fun Content(
        title: String,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        // Default draws content in place, so title and onDismiss are ignored unless an
        // implementation overrides this.
        content()
    }
}
