/*
 * Carries a primary device identifier together with a request code.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

data class IncomingLinkRequest(
    val primary: DeviceId,
    val code: String,
)
