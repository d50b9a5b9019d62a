/*
 * Fetches the sync state kept for one device in one conversation inside a transaction and writes
 * the mapped SyncState, or null, into the shared holder.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.SyncState
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetSyncStateTransaction(
    private val result: Ref.ObjectRef<SyncState?>,
    private val repositories: RepositoriesImpl,
    private val deviceId: DeviceId,
    private val conversationId: ConversationId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // The query takes the device value first and the conversation value second, and swapping
        // them would look up a different pair.
        result.element = repositories.queries.selectSyncState(
            deviceId.value,
            conversationId.value,
        ).executeAsOneOrNull()?.toDomain()
    }
}
