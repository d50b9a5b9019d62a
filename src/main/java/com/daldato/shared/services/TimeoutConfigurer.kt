/*
 * Sets the timeout limits the HttpTimeout plugin applies to each request.
 */
package com.daldato.shared.services

import io.ktor.client.plugins.HttpTimeout

internal object TimeoutConfigurer : Function1<HttpTimeout.HttpTimeoutCapabilityConfiguration, Unit> {

    override fun invoke(receiver: HttpTimeout.HttpTimeoutCapabilityConfiguration) {
        // Whole requests and gaps in socket activity each get 45 seconds, while connecting gets
        // only 10 seconds.
        receiver.requestTimeoutMillis = 45_000
        receiver.socketTimeoutMillis = 45_000
        receiver.connectTimeoutMillis = 10_000
    }
}
