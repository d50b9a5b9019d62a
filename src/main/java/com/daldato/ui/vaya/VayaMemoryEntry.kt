/*
 * Holds one remembered text under a string id, as listed by VayaMemoryStore.entries.
 */
package com.daldato.ui.vaya

data class VayaMemoryEntry(val id: String, val text: String)
