/*
 * Turns the seventeen column values of a device row into a Devices object by passing each argument
 * straight to its constructor in the order received. As a Function17, it fits any parameter that
 * expects a seventeen-argument function returning Devices.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Devices


/**
 * Declared as an object, so one stateless instance serves every call. The ParameterName
 * annotations only label the type arguments and change no behaviour.
 */
internal object DeviceByIdMapper : Function17<@ParameterName(name = "device_id") String, @ParameterName(name = "user_id") String, @ParameterName(name = "platform") Long, @ParameterName(name = "device_name") String, @ParameterName(name = "identity_key_public") String, @ParameterName(name = "signed_pre_key_public") String, @ParameterName(name = "pre_key_bundle") String, @ParameterName(name = "linked_at") Long, @ParameterName(name = "last_active_at") Long, @ParameterName(name = "status") Long, @ParameterName(name = "permissions_send_messages") Long, @ParameterName(name = "permissions_receive_calls") Long, @ParameterName(name = "permissions_sync_history") Long, @ParameterName(name = "permissions_manage_contacts") Long, @ParameterName(name = "permissions_manage_devices") Long, @ParameterName(name = "permissions_change_recovery") Long, @ParameterName(name = "permissions_view_audit") Long, Devices> {
  /**
   * Values go to the Devices constructor purely by position. Platform, status, both timestamps and
   * the seven permission values are all Long, so swapping two of them would still compile but fill
   * the wrong fields.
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
    permissions_view_audit: Long
  ): Devices = Devices(
    device_id,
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
    permissions_view_audit
  )
}
