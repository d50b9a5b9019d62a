/*
 * Reads one call by id inside a transaction and stores it in the shared holder, or null when no
 * row has that id.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetCallTransaction(
    private val result: Ref.ObjectRef<Call?>,
    private val repositories: RepositoriesImpl,
    private val id: CallId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // The row is turned into a Call by repositories.readCall instead of a plain row mapper,
        // and that call runs within this transaction.
        result.element = repositories.queries.selectCallById(id.value).executeAsOneOrNull()?.let { repositories.readCall(it) }
    }
}
