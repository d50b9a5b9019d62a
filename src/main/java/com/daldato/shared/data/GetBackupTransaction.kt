/*
 * Loads an encrypted backup inside a transaction: it reads the metadata row, follows its blob
 * reference into backupBlobs, and accepts the payload only when it matches the stored metadata,
 * publishing the result through the shared holder.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.BackupId
import com.squareup.sqldelight.TransactionWithoutReturn

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class GetBackupTransaction(
    private val result: Ref.ObjectRef<EncryptedBackup?>,
    private val repositories: RepositoriesImpl,
    private val id: BackupId,
) : Function1<TransactionWithoutReturn, Unit>, Lambda<Unit>(1) {
    override fun invoke(`$this$transaction`: TransactionWithoutReturn) {
        val metadata = repositories.queries.selectBackup(id.value).executeAsOneOrNull()?.let {
            // Metadata without a blob reference throws instead of yielding null, while a missing
            // metadata row skips this block and yields null.
            val reference = checkNotNull(repositories.queries.selectBackupBlobRef(id.value).executeAsOneOrNull()) {
                "Legacy backup metadata has no encrypted payload"
            }
            val backup = checkNotNull(repositories.backupBlobs) { "Encrypted backup storage not configured" }.read(reference)
            // Creation time in epoch milliseconds, device id, version and payload byte count must
            // all equal the row's columns, and any difference throws.
            check(
                backup.manifest.createdAt.toEpochMilliseconds() == it.created_at &&
                    backup.manifest.deviceId.value == it.device_id &&
                    backup.manifest.version.toLong() == it.version &&
                    backup.payload.size.toLong() == it.size_bytes
            ) { "Backup metadata mismatch" }
            backup
        }
        result.element = metadata
    }
}
