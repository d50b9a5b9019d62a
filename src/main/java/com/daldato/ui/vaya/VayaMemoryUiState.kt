/*
 * Closed set of memory view states: loading, empty, entries with an edit flag, failure message, or
 * unavailable; when over it can be exhaustive.
 */
package com.daldato.ui.vaya

sealed interface VayaMemoryUiState {
    data object Loading : VayaMemoryUiState
    data object Empty : VayaMemoryUiState
    data class Entries(val items: List<VayaMemoryEntry>, val canEdit: Boolean) : VayaMemoryUiState
    data class Failure(val message: String) : VayaMemoryUiState
    data object Unavailable : VayaMemoryUiState
}
