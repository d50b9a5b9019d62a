package com.daldato.shared.data.db

import kotlin.text.trimMargin

/**
 * One row of session_keys. Generated equals and hashCode compare the ByteArray fields by
 * reference.
 */
data class Session_keys(
  val conversation_id: String,
  val sender_device_id: String,
  val session_id: String,
  val sender_device_id_key: String,
  val recipient_device_id: String,
  val root_key: ByteArray,
  val chain_key_send: ByteArray,
  val chain_key_receive: ByteArray,
  val ratchet_key_pair_send_public: ByteArray,
  val ratchet_key_pair_send_private: ByteArray,
  val ratchet_key_pair_receive_public: ByteArray,
  val ratchet_key_pair_receive_private: ByteArray,
  val message_number_send: Long,
  val message_number_receive: Long,
  val previous_counter: Long,
) {
  /**
   * Key material is left out, so a logged row shows no secret bytes.
   */
  override fun toString(): String = """
  |Session_keys [
  |  conversation_id: $conversation_id
  |  sender_device_id: $sender_device_id
  |  session_id: $session_id
  |  sender_device_id_key: $sender_device_id_key
  |  recipient_device_id: $recipient_device_id
  |  message_number_send: $message_number_send
  |  message_number_receive: $message_number_receive
  |  previous_counter: $previous_counter
  |]
  """.trimMargin()
}
