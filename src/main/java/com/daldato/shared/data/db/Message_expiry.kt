/*
 * Holds a message id, a peer device id and two times as immutable values. expired_at may be null
 * and then prints as null in toString.
 */
package com.daldato.shared.data.db

public data class Message_expiry(
  public val message_id: String,
  public val peer_device_id: String,
  public val expires_at: Long,
  public val expired_at: Long?,
) {
  override fun toString(): String = """
  |Message_expiry [
  |  message_id: $message_id
  |  peer_device_id: $peer_device_id
  |  expires_at: $expires_at
  |  expired_at: $expired_at
  |]
  """.trimMargin()
}
