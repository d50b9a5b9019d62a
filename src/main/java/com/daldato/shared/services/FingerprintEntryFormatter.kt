/*
 * Turns a device-to-role entry into the device id value, a colon and the role.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ParticipantRole

private object FingerprintEntryFormatter:(Map.Entry<DeviceId,ParticipantRole>)->CharSequence { override fun invoke(it:Map.Entry<DeviceId,ParticipantRole>)="${it.key.value}:${it.value}" }
