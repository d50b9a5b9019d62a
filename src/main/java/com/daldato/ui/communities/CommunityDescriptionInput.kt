/*
 * Stores a description already capped at 500 characters by its input.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal fun setDescription(descriptionState: MutableState<String>, value: String) { descriptionState.value = value }
