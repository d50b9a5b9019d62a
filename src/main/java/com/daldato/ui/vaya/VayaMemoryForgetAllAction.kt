/*
 * Builds a store action that calls forgetAll on the given store.
 */
package com.daldato.ui.vaya

internal fun vayaMemoryForgetAllAction(): suspend (VayaMemoryStore) -> VayaResult = {
    it.forgetAll()
}
