package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState

/** Rail expand/collapse toggle. */
fun railToggle(railExpanded: MutableState<Boolean>): () -> Unit = { railExpanded.value = !railExpanded.value }
