/*
 * Installs the HttpTimeout plugin into a client configuration, with limits set by
 * TimeoutConfigurer.
 */
package com.daldato.shared.services

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout

internal object HttpTimeoutInstaller : Function1<HttpClientConfig<*>, Unit> {

    override fun invoke(config: HttpClientConfig<*>) {
        config.install(HttpTimeout, TimeoutConfigurer)
    }
}
