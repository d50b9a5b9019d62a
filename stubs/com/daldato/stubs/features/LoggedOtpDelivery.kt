/*
 * Stand-in for the one-time-code delivery services (SMS and e-mail) that BackendControlledOtpProvider
 * sends through. No message service can be reached, so each code is handed to the tester in the
 * development backend's log, with its channel and destination. The program never chooses it; the
 * development backend does when it runs as a release backend.
 */
package com.daldato.stubs.features

import com.daldato.shared.services.OtpDeliveryGateway
import com.daldato.shared.services.OtpDeliveryRequest

object LoggedOtpDelivery : OtpDeliveryGateway {
    override suspend fun send(request: OtpDeliveryRequest): Result<Unit> {
        println("One-time code for ${request.destination} (${request.channel}, from ${request.sender}): ${String(request.code)}")
        return Result.success(Unit)
    }
}
