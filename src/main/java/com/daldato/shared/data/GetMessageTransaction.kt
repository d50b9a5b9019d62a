/*
 * Reads one message by id within a transaction and publishes the mapped Message through the shared
 * holder, or null when absent; more than one matching row makes executeAsOneOrNull throw.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetMessageTransaction(
    private val result: Ref.ObjectRef<Message?>,
    private val repositories: RepositoriesImpl,
    private val id: MessageId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        result.element = repositories.queries.selectMessageById(id.value).executeAsOneOrNull()?.toDomain()
    }
}
