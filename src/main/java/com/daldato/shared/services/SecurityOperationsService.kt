/*
 * Wipes local data on logout: it gathers stored attachment, chunk, expired-blob and backup
 * identifiers, queues them and the local account for retention, revokes this device, then runs
 * retention recovery, in that order.
 */
package com.daldato.shared.services

import com.daldato.shared.data.db.SaatvaDatabase

class SecurityOperationsService(
    private val database: SaatvaDatabase,
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val recovery: RetentionRecoveryService,
) {
    suspend fun logoutAndWipe(confirmed: Boolean): Result<Int> = result {
        // An unconfirmed call fails before anything is read or queued.
        require(confirmed)
        trust.requireActive(trust.localDevice)
        // Attachment ids are deduplicated, so an id found in several lists is queued once.
        val resources = state.transaction { store ->
            val attachments = store.attachments.keys.toList()
            val chunks = store.chunkedAttachments.values.flatMap { upload -> upload.reference.chunks.map { it.id } }
            (attachments + chunks + store.expiredAttachmentBlobs).distinct() to store.backupReferences.toList()
        }
        // One transaction queues every entry together.
        database.transaction {
            resources.first.forEach { database.saatvaDatabaseQueries.enqueueRetention("ATTACHMENT", it) }
            resources.second.forEach { database.saatvaDatabaseQueries.enqueueRetention("BACKUP", it) }
            database.saatvaDatabaseQueries.enqueueRetention("SQL", "local-account")
        }
        trust.revoke(trust.localDevice, trust.localDevice)
        // A failed recovery propagates as this call's failure.
        recovery.recover().getOrThrow()
    }
}
