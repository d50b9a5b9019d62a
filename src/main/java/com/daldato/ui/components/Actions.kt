/*
 * Delegates ActionTarget to the ActionPresenter read from LocalActionPresenter, so a provider
 * higher in the tree decides how actions render.
 */
package com.daldato.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Falls back to PrimaryClickOnlyPresenter when no ancestor provides one.
 */
val LocalActionPresenter = staticCompositionLocalOf<ActionPresenter> { PrimaryClickOnlyPresenter }

@Composable
fun ActionTarget(
    actions: List<UiAction>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    LocalActionPresenter.current.ActionHost(actions, onClick, modifier, content = content)
}

internal val LocalDialogPresenter = staticCompositionLocalOf<DialogPresenter> { InlineConfirmPresenter }
