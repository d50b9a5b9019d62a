/*
 * Tracks when each message should disappear and erases messages once due. configure stores a
 * conversation's timer, deadline turns that timer (or a stored expiry row) into an absolute
 * millisecond time, schedule records that time for a message and its peer device, and expired and
 * cleanup compare stored times with the injected clock. cleanup has the crypto provider and the
 * erasePrivateProjection callback forget each due message before the database rows change.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId

/** Timer changes affect future messages only. */
class MessageExpiryService(
    private val database: SaatvaDatabase,
    private val crypto: SignalMessagingProvider,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val erasePrivateProjection: (MessageId) -> Unit = {},
) {
    private val q get() = database.saatvaDatabaseQueries
    fun configure(conversation: ConversationId, seconds: Int?) {
        // The timer is null to turn it off, or 1 to 31,536,000 seconds (365 days). Zero and
        // negative values throw IllegalArgumentException.
        require(seconds == null || seconds in 1..31_536_000)
        // An unknown conversation throws IllegalStateException. Every other column is copied from
        // the current row so that only the timer changes.
        val row = checkNotNull(q.selectConversationById(conversation.value).executeAsOneOrNull())
        q.updateConversation(
            row.type,
            row.title,
            row.avatar_uri,
            row.created_at,
            row.updated_at,
            row.created_by,
            row.last_message_id,
            row.unread_count,
            row.pinned,
            row.archived,
            null,
            seconds?.toLong(),
            row.settings_mute_until,
            row.settings_notifications_enabled,
            row.settings_save_media_to_gallery,
            row.conversation_id,
        )
    }

    fun deadline(
        conversation: ConversationId,
        id: MessageId,
    ): Long? {
        // A stored expiry row takes precedence over the conversation's current timer.
        q.selectMessageExpiry(id.value).executeAsOneOrNull()?.let { return it.expires_at }
        // Returns null when the conversation is missing or has no timer.
        val policy = q.selectConversationById(conversation.value).executeAsOneOrNull()?.settings_disappearing_timer_seconds ?: return null
        // Seconds are converted to milliseconds. For example, a timer of 60 at now 1,000 gives
        // 61,000. Overflow throws ArithmeticException instead of wrapping.
        return Math.addExact(now(), Math.multiplyExact(policy, 1000))
    }

    fun schedule(
        id: MessageId,
        peer: DeviceId,
        deadline: Long,
    ) {
        require(deadline >= 0)
        // The transaction makes both writes apply together.
        database.transaction {
            q.putMessageExpiry(id.value, peer.value, deadline)
            q.shortenMessageExpiry(deadline, id.value)
        }
    }

    // A message with no expiry row is never expired. A deadline equal to now counts as expired.
    fun expired(id: MessageId): Boolean = q.selectMessageExpiry(id.value).executeAsOneOrNull()?.let { it.expires_at <= now() } ?: false

    fun cleanup(): Int {
        var erased = 0
        // Each row is handled on its own. The crypto and projection steps run before its
        // transaction and are not undone if that transaction fails.
        q.selectDueMessages(now()).executeAsList().forEach { row ->
            crypto.forgetMessage(DeviceId(row.peer_device_id), row.message_id)
            erasePrivateProjection(MessageId(row.message_id))
            database.transaction {
                q.clearReplyReferences(row.message_id)
                q.eraseExpiredMedia(row.message_id)
                q.eraseExpiredMessage(row.message_id)
                // now() is read again here, so the recorded time can be later than the time used
                // to select the row.
                q.markMessageExpired(now(), row.message_id)
            }
            erased++
        }
        return erased
    }
}
