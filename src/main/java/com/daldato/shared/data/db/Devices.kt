/*
 * Holds one devices record: ids, name, public key fields and pre-key bundle as strings, plus
 * timestamps, status and seven permission fields as Long values. All properties are read-only, and
 * toString prints them one per line.
 */
package com.daldato.shared.data.db

import kotlin.text.trimMargin

/**
 * Every property is a String or Long, so the generated equals, hashCode and copy work by value.
 */
data class Devices(
  val device_id: String,
  val user_id: String,
  val platform: Long,
  val device_name: String,
  val identity_key_public: String,
  val signed_pre_key_public: String,
  val pre_key_bundle: String,
  val linked_at: Long,
  val last_active_at: Long,
  val status: Long,
  val permissions_send_messages: Long,
  val permissions_receive_calls: Long,
  val permissions_sync_history: Long,
  val permissions_manage_contacts: Long,
  val permissions_manage_devices: Long,
  val permissions_change_recovery: Long,
  val permissions_view_audit: Long,
) {
  /**
   * trimMargin strips each line up to and including its leading bar, so the text starts with
   * "Devices [" and ends with "]".
   */
  override fun toString(): String = """
  |Devices [
  |  device_id: $device_id
  |  user_id: $user_id
  |  platform: $platform
  |  device_name: $device_name
  |  identity_key_public: $identity_key_public
  |  signed_pre_key_public: $signed_pre_key_public
  |  pre_key_bundle: $pre_key_bundle
  |  linked_at: $linked_at
  |  last_active_at: $last_active_at
  |  status: $status
  |  permissions_send_messages: $permissions_send_messages
  |  permissions_receive_calls: $permissions_receive_calls
  |  permissions_sync_history: $permissions_sync_history
  |  permissions_manage_contacts: $permissions_manage_contacts
  |  permissions_manage_devices: $permissions_manage_devices
  |  permissions_change_recovery: $permissions_change_recovery
  |  permissions_view_audit: $permissions_view_audit
  |]
  """.trimMargin()
}
