/*
 * Transaction body that runs one markMessageSynced query per id, in list order, so an empty list
 * issues no query.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.MessageId
import com.squareup.sqldelight.TransactionWithoutReturn

internal class MarkSyncedTransaction(private val ids: List<MessageId>, private val repositories: RepositoriesImpl) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        ids.forEach {
            repositories.queries.markMessageSynced(it.value)
        }
    }
}
