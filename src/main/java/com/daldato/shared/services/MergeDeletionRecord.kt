/*
 * Merges one deletion record into the store, with no device check before the merge.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

private class MergeDeletionRecord(
    private val record: MessageDeletion,
) : (LocalServiceState) -> Unit {
    override fun invoke(store: LocalServiceState) {
        mergeDeletion(store, record)
    }
}
