/*
 * Sends an incoming-call wake hint to one device, reporting the outcome as Result.
 */
package com.daldato.shared.domain

interface IncomingCallWakeup {
    suspend fun notify(
        device: DeviceId,
        hint: IncomingCallWakeHint,
    ): Result<Unit>
}
