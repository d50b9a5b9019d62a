package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.UserId
import com.squareup.sqldelight.TransactionWithoutReturn
import kotlinx.coroutines.runBlocking

/**
 * Writes the contents of [data] into the database inside one transaction.
 *
 * Every repository result is unwrapped with getOrThrow, so a failed write
 * aborts the whole restore.
 */
internal class RestoreTransaction(
    val service: BackupService,
    val data: BackupData,
    val owner: UserId,
) : ((TransactionWithoutReturn) -> Unit) {

    override fun invoke(transaction: TransactionWithoutReturn) {
        // The repository calls suspend; block this thread until they finish
        // inside the transaction.
        runBlocking {
            val q = service.database.saatvaDatabaseQueries

            // Users go first because later rows refer to them.
            for (user in data.users) q.restoreUser(user.id, user.hash, user.name)

            // Devices are inserted only when not already known.
            for (device in data.devices) {
                if (service.repositories.getById(device.deviceId).getOrThrow() == null) service.repositories.insert(device).getOrThrow()
            }

            val conversations = data.conversations.map { c ->
                c.copy(participants = c.participants.map { p ->
                    // Add the restoring device to the owner's participant entry.
                    if (p.userId == owner) p.copy(
                        deviceIds = (p.deviceIds + service.crypto.deviceId).distinct()
                    ) else p
                })
            }

            // Inserted without the last message first; the full rows are
            // written back once the messages exist.
            for (conversation in conversations) {
                // The last message row does not exist yet, so the reference is cleared here and
                // restored by the update near the end.
                service.repositories.insert(conversation.copy(lastMessageId = null)).getOrThrow()
            }

            // Messages go in without their reply reference, which is set
            // afterwards when every message exists.
            for (message in data.messages.sortedWith(compareBy<Message> { it.sentAt }.thenBy { it.messageId.value })) {
                service.repositories.insert(message.copy(replyTo = null)).getOrThrow()
            }
            for (message in data.messages.filter { it.replyTo != null }) {
                // Written back in full only after every message exists, so a reply can point at a
                // message that sorts later.
                service.repositories.update(message).getOrThrow()
            }

            for (contact in data.contacts) {
                service.repositories.insert(contact).getOrThrow()
            }

            for (call in data.calls) {
                service.repositories.insert(call).getOrThrow()
            }

            for (media in data.media) {
                service.repositories.insert(media).getOrThrow()
            }

            // Runs after messages are in, so each lastMessageId now points at an existing row.
            for (conversation in conversations) service.repositories.update(conversation).getOrThrow()

            // Expiry rows refer to messages, so they come after the message inserts; expiredAt is
            // only marked when present.
            for (e in data.expiry) {
                q.putMessageExpiry(e.message, e.peer, e.at)
                if (e.expiredAt != null) q.markMessageExpired(e.expiredAt, e.message)
            }

            q.completeRestoreSql()
        }
    }
}
