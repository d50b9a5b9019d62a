/*
 * Removes a backup's blob reference row and its metadata row in one transaction, first saving the
 * blob reference into the shared holder so the caller can still use it once the rows are gone.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.BackupId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class DeleteBackupTransaction(
    private val reference: Ref.ObjectRef<String?>,
    private val repositories: RepositoriesImpl,
    private val id: BackupId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        reference.element = repositories.queries.selectBackupBlobRef(id.value).executeAsOneOrNull()
        if (reference.element != null) {
            // A stored reference with no backupBlobs configured throws here, before either delete
            // runs, so no row is removed.
            check(repositories.backupBlobs != null) { "Encrypted backup storage not configured" }
        }
        repositories.queries.deleteBackupBlobRef(id.value)
        repositories.queries.deleteBackup(id.value)
    }
}
