package com.daldato.shared.data

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetContactTransaction(
    private val result: Ref.ObjectRef<Contact?>,
    private val repositories: RepositoriesImpl,
    private val id: ContactId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        // Null when no contact has this id; the caller reads the value from the shared ref.
        result.element = repositories.queries.selectContactById(id.value).executeAsOneOrNull()?.toDomain()
    }
}
