/*
 * Resolves a media id to its MediaRef inside a transaction body, writing the mapped row, or null
 * when none matches, to the shared holder for the caller to read.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetMediaTransaction(
    private val result: Ref.ObjectRef<MediaRef?>,
    private val repositories: RepositoriesImpl,
    private val id: MediaId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        result.element = repositories.queries.selectMediaById(id.value).executeAsOneOrNull()?.toDomain()
    }
}
