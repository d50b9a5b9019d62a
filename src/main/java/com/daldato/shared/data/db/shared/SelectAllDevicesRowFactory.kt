/*
 * Builds a Devices row from the seventeen values in cursor order; its Function17 signature matches
 * the mapper of SelectAllDevicesCursorMapper, so the object can serve as that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Devices

internal object SelectAllDevicesRowFactory : Function17<String, String, Long, String, String, String,
    String, Long, Long, Long, Long, Long, Long, Long, Long, Long, Long, Devices> {
  /**
   * Arguments are forwarded positionally, and many are same-typed Long permission flags, so a
   * change in the Devices constructor order would compile yet store permissions in the wrong
   * fields.
   */
  override fun invoke(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ): Devices = Devices(device_id,
      user_id,
      platform,
      device_name,
      identity_key_public,
      signed_pre_key_public,
      pre_key_bundle,
      linked_at,
      last_active_at,
      status,
      permissions_send_messages,
      permissions_receive_calls,
      permissions_sync_history,
      permissions_manage_contacts,
      permissions_manage_devices,
      permissions_change_recovery,
      permissions_view_audit)
}
