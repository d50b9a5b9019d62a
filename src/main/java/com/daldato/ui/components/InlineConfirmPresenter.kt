/*
 * Draws confirmations inline through ConfirmCard and keeps DialogPresenter's default Content,
 * which draws content with no wrapper.
 */
package com.daldato.ui.components

import androidx.compose.runtime.Composable

/** Подтверждение рисуется inline через [ConfirmCard]. */
internal object InlineConfirmPresenter : DialogPresenter {
    /**
     * Passes all five arguments to ConfirmCard unchanged, in the same order.
     */
    @Composable
    override fun Confirm(title: String, text: String, confirmLabel: String, onConfirm: () -> Unit, onDismiss: () -> Unit) =
        ConfirmCard(title, text, confirmLabel, onConfirm, onDismiss)
}
