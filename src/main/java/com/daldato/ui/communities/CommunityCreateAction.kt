/*
 * Small accessors the create action uses to read the form's name and description and to record the
 * new selection.
 */
package com.daldato.ui.communities

import androidx.compose.runtime.MutableState

internal fun nameValue(nameState: MutableState<String>): String = nameState.value

internal fun descriptionValue(descriptionState: MutableState<String>): String = descriptionState.value

internal fun setSelected(selectedState: MutableState<String?>, value: String) { selectedState.value = value }
