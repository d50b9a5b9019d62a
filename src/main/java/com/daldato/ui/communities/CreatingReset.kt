/*
 * Runs a community operation in the given scope, holding busy true while it runs and reporting
 * success or failure through notice.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.launch

internal fun runCommunityAction(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    block: suspend () -> Result<*>,
) {
    scope.launch {
        busy.value = true
        block()
            .onSuccess {
                notice.value = "Community updated."
            }
            .onFailure {
                // A failure that carries no message falls back to the generic text.
                notice.value = it.message ?: "Community action failed."
            }
        busy.value = false
    }
}
