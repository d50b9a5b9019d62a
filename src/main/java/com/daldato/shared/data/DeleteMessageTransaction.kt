/*
 * Deletes one message as a transaction body, choosing the query by the requested delete scope.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.MessageId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda

internal class DeleteMessageTransaction(
    private val scope: DeleteScope,
    private val repositories: RepositoriesImpl,
    private val id: MessageId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    /**
     * Only FOR_EVERYONE takes the first branch, and every other DeleteScope value falls through to
     * deleteMessageForMe.
     */
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) = if (scope == DeleteScope.FOR_EVERYONE) {
        repositories.queries.deleteMessageForEveryone(id.value)
    } else {
        repositories.queries.deleteMessageForMe(id.value)
    }
}
