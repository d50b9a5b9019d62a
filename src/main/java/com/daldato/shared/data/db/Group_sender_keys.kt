/*
 * Holds one group sender key record: group and sender device ids, a numeric key id, and the chain
 * key and signature key pair as byte arrays.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

data class Group_sender_keys(
  val group_id: String,
  val sender_device_id: String,
  val key_id: Long,
  val chain_key: ByteArray,
  val signature_key_pair_public: ByteArray,
  val signature_key_pair_private: ByteArray,
) {
  /**
   * contentToString prints the array bytes, such as [1, 2], instead of an array identity string.
   */
  override fun toString(): String = """
  |Group_sender_keys [
  |  group_id: $group_id
  |  sender_device_id: $sender_device_id
  |  key_id: $key_id
  |  chain_key: ${chain_key.contentToString()}
  |  signature_key_pair_public: ${signature_key_pair_public.contentToString()}
  |  signature_key_pair_private: ${signature_key_pair_private.contentToString()}
  |]
  """.trimMargin()
}
