/*
 * Deletes a call together with its reference-storage row and participant rows in one transaction,
 * saving the old reference value into the holder first so the caller can still reach it
 * afterwards.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.CallId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DeleteCallTransaction(
    private val oldKey: Ref.ObjectRef<String?>,
    private val repositories: RepositoriesImpl,
    private val id: CallId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        oldKey.element = repositories.queries.selectCallReferenceStorage(id.value).executeAsOneOrNull()
        if (oldKey.element != null) {
            // When a reference exists but referenceStorage is null, this throws before any delete,
            // leaving the call's rows untouched.
            check(repositories.referenceStorage != null) { "Protected reference storage not configured" }
        }
        // Dependent rows are deleted first and the call row last.
        repositories.queries.deleteCallReferenceStorage(id.value)
        repositories.queries.deleteCallParticipants(id.value)
        repositories.queries.deleteCall(id.value)
    }
}
