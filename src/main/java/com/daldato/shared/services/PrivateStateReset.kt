/*
 * Builds a new state through copy, giving every message-related map and set a fresh empty
 * instance.
 */
package com.daldato.shared.services

private object PrivateStateReset : (LocalServiceState) -> LocalServiceState {

    /**
     * Only the fields named here are cleared; every other field keeps its value from the given
     * state.
     */
    override fun invoke(state: LocalServiceState): LocalServiceState =
        state.copy(
            inboundSkippedMessageKeys = LinkedHashMap(),
            persistedDecryptions = LinkedHashMap(),
            messages = LinkedHashMap(),
            processedMessageIds = LinkedHashSet(),
            deletions = LinkedHashMap(),
            readReceipts = LinkedHashMap(),
            messageBlobStorageKeys = LinkedHashMap(),
        )
}
