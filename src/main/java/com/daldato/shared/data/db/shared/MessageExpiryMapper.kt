/*
 * Builds a Message_expiry value from a message id, a peer device id, an expiry time and an
 * optional expired time, forwarding them unchanged. Its types match DueMessagesRowMapper's mapper,
 * so it can be passed as that argument.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Message_expiry


internal object MessageExpiryMapper : Function4<@ParameterName(name = "message_id") String, @ParameterName(name = "peer_device_id") String, @ParameterName(name = "expires_at") Long, @ParameterName(name = "expired_at") Long?, Message_expiry> {
  override fun invoke(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?
  ): Message_expiry = Message_expiry(
    message_id,
    peer_device_id,
    expires_at,
    expired_at
  )
}
