/*
 * Writes the creating flag that the create click and the reset both clear.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal fun setCreating(creating: MutableState<Boolean>, value: Boolean) { creating.value = value }
