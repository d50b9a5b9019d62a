/*
 * Reads the stored deletion under the key derived from the given record, or null when none is
 * stored.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

private class DeletionLookup(
    private val record: MessageDeletion,
) : (LocalServiceState) -> MessageDeletion? {
    override fun invoke(store: LocalServiceState): MessageDeletion? =
        store.deletions[deletionKey(record)]
}
