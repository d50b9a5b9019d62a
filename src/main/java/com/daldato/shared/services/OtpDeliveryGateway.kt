/*
 * Declares a suspending OTP send that reports failure as a Result.
 */
package com.daldato.shared.services

import kotlin.Result

interface OtpDeliveryGateway {
    suspend fun send(request: OtpDeliveryRequest): Result<Unit>
}
