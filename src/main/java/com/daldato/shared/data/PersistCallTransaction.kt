/*
 * Works as a transaction body that moves a call's stored state from old to new. It first captures
 * the previous protected reference, then validates every participant, then calls writeRow for the
 * call row, and finally rewrites the participant and reference rows. A throw at any step stops the
 * later writes.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Call
import com.squareup.sqldelight.TransactionWithoutReturn
import kotlin.jvm.internal.Ref

/**
 * Réécrit dans une seule transaction la ligne d'un appel, ses participants
 * et sa référence de stockage protégé ; l'ancienne référence est relue dans [oldKey].
 */
internal class PersistCallTransaction(
    private val oldKey: Ref.ObjectRef<String?>,
    private val repositories: RepositoriesImpl,
    private val call: Call,
    private val writeRow: () -> Unit,
    private val key: String?,
) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        oldKey.element = repositories.queries.selectCallReferenceStorage(call.callId.value)
            .executeAsOneOrNull()
        // A call that already holds a protected reference cannot be rewritten while no reference
        // storage is configured.
        if (oldKey.element != null && repositories.referenceStorage == null)
            throw IllegalStateException("Protected reference storage not configured")

        call.participants.forEach {
            repositories.validateMember(it.userId, listOf(it.deviceId))
        }
        writeRow()
        // Participants are deleted and reinserted rather than updated, and each one's list index
        // is stored as its position, so the third participant gets 2.
        repositories.queries.deleteCallParticipants(call.callId.value)
        call.participants.forEachIndexed { position, participant ->
            repositories.queries.insertCallParticipant(
                call.callId.value,
                participant.userId.value,
                participant.deviceId.value,
                participant.joinedAt?.toEpochMilliseconds(),
                participant.leftAt?.toEpochMilliseconds(),
                participant.role.ordinal.toLong(),
                participant.mediaState.ordinal.toLong(),
                position.toLong(),
            )
        }
        repositories.queries.deleteCallReferenceStorage(call.callId.value)
        // A null key leaves the call with no reference row at all.
        key?.let { repositories.queries.insertCallReferenceStorage(call.callId.value, it) }
    }
}
