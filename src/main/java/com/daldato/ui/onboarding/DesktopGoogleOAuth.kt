package com.daldato.ui.onboarding

import com.daldato.shared.domain.DesktopOidcGrant
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Google sign-in for an installed desktop app: the authorisation page opens in the browser (PKCE,
 * S256), and the browser's redirect is taken on a one-shot loopback listener at
 * `http://127.0.0.1:<port>/oidc/callback`. The code is exchanged by the backend, not here.
 */
class DesktopGoogleOAuth(private val clientId: String) {
    private val random = SecureRandom()

    /** Runs the browser step for [nonce] and returns the authorisation code with its verifier. */
    suspend fun authorizationCode(nonce: String): DesktopOidcGrant = withContext(Dispatchers.IO) {
        val verifier = token(32)
        val challenge = base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        val state = token(16)
        openListener().use { server ->
            val redirectUri = "http://127.0.0.1:${server.localPort}/oidc/callback"
            val url = "https://accounts.google.com/o/oauth2/v2/auth?" + listOf(
                "client_id" to clientId,
                "redirect_uri" to redirectUri,
                "response_type" to "code",
                "scope" to "openid email",
                "code_challenge" to challenge,
                "code_challenge_method" to "S256",
                "state" to state,
                "nonce" to nonce,
            ).joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, Charsets.UTF_8)}" }
            stageLogger("OIDC_BROWSER_OPEN")
            DesktopBrowser.open(URI(url))
            server.soTimeout = TIMEOUT_MS
            val code = try {
                awaitCode(server, state)
            } catch (e: SocketTimeoutException) {
                stageLogger("OIDC_CALLBACK_TIMEOUT")
                throw IllegalStateException("Sign-in was not completed in the browser")
            }
            stageLogger("OIDC_CALLBACK_RECEIVED")
            DesktopOidcGrant(authorizationCode = code, redirectUri = redirectUri, codeVerifier = verifier)
        }
    }

    /** Binds a loopback port in the dynamic range the backend accepts for redirects. */
    private fun openListener(): ServerSocket {
        val loopback = InetAddress.getLoopbackAddress()
        repeat(20) {
            val port = 49152 + random.nextInt(65535 - 49152 + 1)
            try {
                return ServerSocket(port, 1, loopback)
            } catch (_: java.io.IOException) {
                // Port in use; try another.
            }
        }
        throw IllegalStateException("No loopback port available for sign-in")
    }

    /** Serves callback requests until one carries the expected state and a code. */
    private fun awaitCode(server: ServerSocket, state: String): String {
        while (true) {
            server.accept().use { socket ->
                socket.soTimeout = server.soTimeout
                val requestLine = try {
                    socket.getInputStream().bufferedReader(Charsets.US_ASCII).readLine().orEmpty()
                } catch (_: SocketTimeoutException) {
                    return@use
                }
                val target = requestLine.split(' ').getOrNull(1).orEmpty()
                val params = target.substringAfter('?', "").split('&').filter { it.contains('=') }.associate {
                    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                        URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
                }
                val matches = target.startsWith("/oidc/callback") && params["state"] == state
                val body = if (matches) "You can close this window and return to DaldaTo." else "Not found"
                socket.getOutputStream().write(
                    ("HTTP/1.1 ${if (matches) "200 OK" else "404 Not Found"}\r\n" +
                        "Content-Type: text/plain; charset=utf-8\r\nConnection: close\r\n\r\n$body").toByteArray(Charsets.UTF_8),
                )
                if (matches) {
                    params["error"]?.let { throw IllegalStateException("Sign-in was refused: $it") }
                    return params["code"] ?: throw IllegalStateException("Sign-in returned no code")
                }
            }
        }
    }

    private fun token(bytes: Int): String = base64Url(ByteArray(bytes).also(random::nextBytes))

    private fun base64Url(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private companion object {
        const val TIMEOUT_MS = 5 * 60 * 1000
    }
}
