/*
 * Declares suspending operations to list, add, remove, edit and clear remembered entries; listing
 * returns a Result, the rest a VayaResult.
 */
package com.daldato.ui.vaya

interface VayaMemoryStore {
    val supportsEdit: Boolean
    suspend fun entries(): Result<List<VayaMemoryEntry>>
    suspend fun remember(text: String): VayaResult
    suspend fun forget(id: String): VayaResult
    /**
     * Takes text where forget takes an id.
     */
    suspend fun forgetMessage(text: String): VayaResult
    suspend fun edit(id: String, text: String): VayaResult
    suspend fun forgetAll(): VayaResult
}
