package com.daldato.ui.components

import androidx.compose.foundation.ContextMenuArea
import androidx.compose.foundation.ContextMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Runs the primary click and offers the enabled actions in the secondary-click context menu. */
object ContextMenuActionPresenter : ActionPresenter {
    @Composable
    override fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) {
        ContextMenuArea(items = { actions.filter { it.enabled }.map { ContextMenuItem(it.label, it.onClick) } }) {
            PrimaryClickOnlyPresenter.ActionHost(actions, onClick, modifier, content)
        }
    }
}
