package com.daldato.shared.services

import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.db.SaatvaDatabase

/**
 * Works off the queued retention jobs left by a logout and wipe: attachment blobs, backup files and
 * the local account's rows. Each job is removed only once its work is done, so an interrupted wipe
 * resumes where it stopped.
 */
class RetentionRecoveryService(
    private val database: SaatvaDatabase,
    private val attachments: EncryptedAttachmentStore? = null,
    private val backups: EncryptedBackupBlobStore? = null,
) {
    suspend fun recover(): Result<Int> = result {
        val q = database.saatvaDatabaseQueries
        var done = 0
        // The queue is re-read after each batch, and the loop stops only once it is empty.
        while (true) {
            val jobs = q.retentionJobs().executeAsList()
            if (jobs.isEmpty()) break
            jobs.forEach { job ->
                when (job.kind) {
                    "ATTACHMENT" -> attachments?.delete(job.reference)
                    "BACKUP" -> backups?.delete(job.reference)
                    "SQL" -> database.transaction {
                        // All tables are wiped in one transaction, so a failure leaves none of
                        // them half cleared.
                        q.wipeConversations(); q.wipeCommunities(); q.wipeCalls(); q.wipeContacts()
                        q.wipeTranscripts(); q.wipeSummaries(); q.wipeBackups(); q.wipeConsents()
                        q.wipeOnboarding(); q.wipeSync(); q.wipeQueue(); q.wipeReminders(); q.wipeExpiry()
                        q.wipeUsers()
                    }
                    else -> error("Unknown retention job")
                }
                // Completed only after its work, so a failure leaves this job queued for the next
                // recover.
                q.completeRetention(job.kind, job.reference)
                done++
            }
        }
        // Counts jobs completed across all batches.
        done
    }
}
