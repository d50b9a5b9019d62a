/*
 * Stores a name already capped at 80 characters by its input.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal fun setName(nameState: MutableState<String>, value: String) { nameState.value = value }
