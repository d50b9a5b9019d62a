/*
 * Adds a bearer Authorization header, built from the token given at construction, to a request
 * builder.
 */
package com.daldato.shared.services

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders

internal class AuthorizationHeaderConfigurer(
    private val token: String
) : Function1<HttpRequestBuilder, Unit> {

    override fun invoke(webSocket: HttpRequestBuilder) {
        webSocket.header(HttpHeaders.Authorization, "Bearer $token")
    }
}
