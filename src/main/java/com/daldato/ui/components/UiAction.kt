package com.daldato.ui.components

import com.daldato.ui.icons.AppIcon

/** Описание действия UI; [unavailableReason] != null — действие недоступно
 *  и несёт причину, null — действие включено. */
data class UiAction(
    val label: String,
    val icon: AppIcon? = null,
    val unavailableReason: String? = null,
    val destructive: Boolean = false,
    val onClick: () -> Unit = {},
) {
    // Derived from unavailableReason, so an action is disabled exactly when it carries a reason.
    val enabled: Boolean get() = unavailableReason == null
}
