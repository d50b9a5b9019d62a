/*
 * Writes the public group choice passed on from its toggle.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal fun setPublicGroup(publicGroup: MutableState<Boolean>, value: Boolean) { publicGroup.value = value }
