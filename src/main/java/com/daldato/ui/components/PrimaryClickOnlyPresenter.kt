package com.daldato.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Runs only the primary click; the secondary actions are not offered. */
object PrimaryClickOnlyPresenter : ActionPresenter {
    @Composable
    override fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    ) {
        Box(modifier.clickable(onClick = onClick)) { content() }
    }
}
