/*
 * Lists the local deletions whose content differs from the winning DELETION_STATE operation for
 * the same entity.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

internal object PendingDeletions : (LocalServiceState) -> List<MessageDeletion> {
    override fun invoke(state: LocalServiceState): List<MessageDeletion> = state.deletions.values.filter { local ->
        val remote = state.winners["${DeltaKind.DELETION_STATE}:${deletionEntity(local)}"]
        // A deletion is listed when no winner exists, or when the winner's payload bytes differ
        // from the deletion's JSON encoding.
        remote == null || !remote.payload.contentEquals(serviceJson.encodeToString(MessageDeletion.serializer(), local).encodeToByteArray())
    }
}
