/*
 * Turns the four backupExpiry column values into a Message_expiry, for use with
 * BackupExpiryCursorMapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry

/**
 * Default mapping function for the backupExpiry query.
 */
internal object BackupExpiryMapper : (String, String, Long, Long?) -> Message_expiry {
    /**
     * expired_at stays null when the row has none.
     */
    override fun invoke(message_id: String, peer_device_id: String, expires_at: Long, expired_at: Long?): Message_expiry {
        return Message_expiry(message_id, peer_device_id, expires_at, expired_at)
    }
}
