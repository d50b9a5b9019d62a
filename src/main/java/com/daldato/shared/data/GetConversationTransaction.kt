/*
 * Fetches one conversation by id in a transaction and writes the assembled Conversation, or null,
 * into the shared holder.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetConversationTransaction(
    private val result: Ref.ObjectRef<Conversation?>,
    private val repositories: RepositoriesImpl,
    private val id: ConversationId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // toAggregate is only reachable in the scope of repositories, so with(repositories)
        // supplies that scope.
        result.element = repositories.queries.selectConversationById(id.value).executeAsOneOrNull()?.let { with(repositories) { it.toAggregate() } }
    }
}
