/*
 * Reads the stored deletion keyed by the given record, throwing IllegalStateException when none is
 * stored.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

private class RequiredDeletionLookup(
    private val record: MessageDeletion,
) : (LocalServiceState) -> MessageDeletion {
    override fun invoke(store: LocalServiceState): MessageDeletion {
        return checkNotNull(store.deletions[deletionKey(record)])
    }
}
