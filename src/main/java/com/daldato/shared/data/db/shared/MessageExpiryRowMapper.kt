/*
 * Wraps four expiry values into a Message_expiry, matching the parameter types
 * MessageExpiryCursorMapper reads, with expired_at left nullable.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry

object MessageExpiryRowMapper : Function4<String, String, Long, Long?, Message_expiry> {
  override operator fun invoke(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ): Message_expiry = Message_expiry(
    message_id,
    peer_device_id,
    expires_at,
    expired_at
  )
}
