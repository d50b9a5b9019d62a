/*
 * Installs the Ktor WebSockets plugin when applied to an OkHttp-engine client configuration.
 */
package com.daldato.ui.onboarding

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttpConfig
import io.ktor.client.plugins.websocket.WebSockets

internal val webSocketClientConfig: (HttpClientConfig<OkHttpConfig>) -> Unit = { httpClient ->
    httpClient.install(WebSockets)
}
