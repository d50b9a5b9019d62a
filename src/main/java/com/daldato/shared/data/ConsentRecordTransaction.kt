/*
 * Looks up the consent record stored for one capability inside a SQLDelight transaction body and
 * hands it back through a shared reference holder, since invoke returns Unit.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConsentRecord
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class ConsentRecordTransaction(
    private val result: Ref.ObjectRef<ConsentRecord?>,
    private val repositories: RepositoriesImpl,
    private val capability: String,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // executeAsOneOrNull gives null when no row matches, so result becomes null, and it throws
        // if several rows match.
        result.element = repositories.queries.selectConsentRecord(capability).executeAsOneOrNull()?.toDomain()
    }
}
