/*
 * Holds one DeviceId as an immutable value with structural equality.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

data class LinkCandidate(val deviceId: DeviceId)
