/*
 * Stand-in for the DaldaTo backend server that the desktop client reaches through
 * HttpIdentityBackend. No server ships with the tree, so this small Ktor server hosts the project's
 * own server-side classes on loopback: IdentityAuthority, the EncryptedRelay behind RelayWire over
 * a WebSocket, AccountBackupAuthority and, through the route installers listed in [routes], the
 * other authorities. It speaks HTTPS and WSS with a self-signed certificate, made once for its
 * directory and kept there, that it writes as backend-certificate.pem into that directory, the
 * development directory that DevelopmentCommunication trusts. Tests start it on a free loopback
 * port; by hand, after a build:
 *   java -cp <classes>:<dependency classpath> com.daldato.stubs.DevelopmentBackendKt <directory> [port, 8443]
 */
package com.daldato.stubs

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedRelay
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.services.BackendControlledOtpProvider
import com.daldato.shared.services.CachedJwksKeySource
import com.daldato.shared.services.DesktopOidcCodeExchanger
import com.daldato.shared.services.GoogleIdTokenVerifier
import com.daldato.shared.services.GoogleOidcConfiguration
import com.daldato.shared.services.IdentityAuthority
import com.daldato.shared.services.IdentityAuthorityStore
import com.daldato.shared.services.OidcTokenVerifier
import com.daldato.shared.services.OtpDeliveryConfiguration
import com.daldato.shared.services.OtpDeliveryProvider
import com.daldato.shared.services.serviceJson
import com.daldato.stubs.features.DevelopmentGoogleSignIn
import com.daldato.stubs.features.LoggedOtpDelivery
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.applicationEngineEnvironment
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.network.tls.certificates.buildKeyStore
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/** One group of backend routes, installed with the backend that holds the authorities. */
typealias RouteInstaller = Route.(DevelopmentBackend) -> Unit

class DevelopmentBackend(
    val directory: File,
    private val port: Int = 0,
    developmentOnly: Boolean = true,
    otp: OtpDeliveryProvider? = null,
    oidc: OidcTokenVerifier? = null,
    val desktopOidc: DesktopOidcCodeExchanger? = null,
    val now: () -> Long = { System.currentTimeMillis() },
) : Closeable {
    init { check(directory.isDirectory || directory.mkdirs()) }

    val identityStore = IdentityAuthorityStore(AesGcmFileStorage(File(directory, "identity")))
    val identity = IdentityAuthority(identityStore, otp, developmentOnly, oidc, now = now)
    private val scopes = CopyOnWriteArrayList<(DeviceId, DeviceId, EnvelopeChannel, String) -> Boolean>()

    /** Unscoped envelopes pass; a scoped one (group or call) needs a rule that admits it. */
    val relay = EncryptedRelay(
        authenticate = { identity.authenticate(it).getOrNull()?.deviceId },
        capacity = 10_000,
        recipientAllowed = identity::recipientAllowed,
        routeAllowed = { sender, recipient, channel, scope -> scope == null || scopes.any { it(sender, recipient, channel, scope) } },
    )

    /** Lets a route installer admit the relay scopes of its authority. */
    fun allowScope(rule: (DeviceId, DeviceId, EnvelopeChannel, String) -> Boolean) { scopes += rule }

    private var server: ApplicationEngine? = null
    var boundPort: Int = 0
        private set
    val baseUrl: String get() = "https://127.0.0.1:$boundPort"
    val certificateFile: File get() = File(directory, "backend-certificate.pem")

    /**
     * Made on the first start in [directory] and kept in its secure storage, key and password both,
     * so every later start serves the certificate that clients already trust.
     */
    private val tls = AesGcmFileStorage(File(directory, "tls")).let { storage ->
        val saved = storage.get("password")?.decodeToString()
        if (saved != null) {
            saved to KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(checkNotNull(storage.get("keystore")).inputStream(), saved.toCharArray()) }
        } else Base64.getEncoder().encodeToString(com.daldato.shared.crypto.ContentProtection.random(18)).let { password ->
            val keys = buildKeyStore {
                certificate("backend") {
                    this.password = password
                    domains = listOf("localhost")
                    ipAddresses = listOf(InetAddress.getLoopbackAddress())
                }
            }
            storage.put("keystore", ByteArrayOutputStream().also { keys.store(it, password.toCharArray()) }.toByteArray())
            storage.put("password", password.encodeToByteArray())
            password to keys
        }
    }

    /** Starts the server; a start after [close] binds the port it had before. */
    fun start(): DevelopmentBackend {
        check(server == null)
        val (password, keys) = tls
        val certificate = keys.getCertificate("backend") as X509Certificate
        certificateFile.writeText(
            "-----BEGIN CERTIFICATE-----\n" +
                Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(certificate.encoded) +
                "\n-----END CERTIFICATE-----\n",
        )
        val backend = this
        val environment = applicationEngineEnvironment {
            sslConnector(keys, "backend", { password.toCharArray() }, { password.toCharArray() }) {
                host = "127.0.0.1"
                port = if (boundPort != 0) boundPort else backend.port
            }
            module {
                install(WebSockets)
                routing { routes.forEach { install -> install(backend) } }
            }
        }
        val engine = embeddedServer(Netty, environment).start(wait = false)
        server = engine
        boundPort = runBlocking { engine.resolvedConnectors().first().port }
        return this
    }

    override fun close() {
        server?.stop(200, 2_000)
        server = null
    }

    companion object {
        /** Every group of routes the backend serves; the authorities of each group add their installer here. */
        val routes: List<RouteInstaller> = listOf(
            Route::identityRoutes,
            Route::relayRoutes,
            Route::backupRoutes,
            Route::featureRoutes,
        )

        /**
         * The backend as [main] runs it. A [release] backend serves release clients: sign-in by
         * one-time code, delivered to its log, or with Google through [DevelopmentGoogleSignIn],
         * whose tokens GoogleIdTokenVerifier checks against its published key.
         */
        fun assemble(directory: File, port: Int = 0, release: Boolean = false): DevelopmentBackend {
            if (!release) return DevelopmentBackend(directory, port)
            val otp = BackendControlledOtpProvider(IdentityAuthorityStore(AesGcmFileStorage(File(directory, "otp"))), OtpDeliveryConfiguration("DaldaTo", "codes@daldato.local"), LoggedOtpDelivery, LoggedOtpDelivery)
            val googleClientId = "100000000000-daldatodevelopment.apps.googleusercontent.com"
            val google = DevelopmentGoogleSignIn(googleClientId)
            val oidc = GoogleIdTokenVerifier(GoogleOidcConfiguration(googleClientId), CachedJwksKeySource(fetch = { google.jwks() }))
            return DevelopmentBackend(directory, port, developmentOnly = false, otp = otp, oidc = oidc, desktopOidc = google)
        }
    }
}

fun main(args: Array<String>) {
    val directory = File(args.getOrNull(0) ?: error("Usage: DevelopmentBackend <directory> [port] [release]"))
    val backend = DevelopmentBackend.assemble(directory, args.getOrNull(1)?.toInt() ?: 8443, release = args.getOrNull(2) == "release").start()
    println("Development backend on ${backend.baseUrl}, certificate ${backend.certificateFile}")
    Runtime.getRuntime().addShutdownHook(Thread { backend.close() })
    Thread.currentThread().join()
}

/** The bearer token of the request; a missing one fails authentication. */
fun ApplicationCall.token(): String =
    request.headers[HttpHeaders.Authorization]?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        ?: throw CommunicationsException(CommunicationsFailure.AUTHENTICATION_FAILED)

/** The JSON request body, decoded through serviceJson; a malformed body is invalid input. */
suspend inline fun <reified T> ApplicationCall.body(): T = try {
    serviceJson.decodeFromString(serializer<T>(), receiveText())
} catch (error: CancellationException) {
    throw error
} catch (_: Exception) {
    throw CommunicationsException(CommunicationsFailure.INVALID_INPUT)
}

/** Answers with the JSON of a successful result, or with the failure's name as a JSON string. */
suspend inline fun <reified T> ApplicationCall.answer(action: () -> Result<T>) {
    val result = try { action() } catch (error: CancellationException) { throw error } catch (error: Exception) { Result.failure(error) }
    result.fold(
        onSuccess = { respondJson(serializer<T>(), it) },
        onFailure = { fail(it) },
    )
}

suspend fun <T> ApplicationCall.respondJson(serializer: KSerializer<T>, value: T) =
    respondText(if (value == Unit) "" else serviceJson.encodeToString(serializer, value), ContentType.Application.Json)

suspend fun ApplicationCall.respondRaw(bytes: ByteArray?) =
    if (bytes == null) fail(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE), HttpStatusCode.NotFound)
    else respondBytes(bytes, ContentType.Application.OctetStream)

suspend fun ApplicationCall.fail(error: Throwable, status: HttpStatusCode? = null) {
    val reason = (error as? CommunicationsException)?.reason
        ?: if (error is IllegalArgumentException) CommunicationsFailure.INVALID_INPUT else CommunicationsFailure.IDENTITY_UNAVAILABLE
    val code = status ?: when (reason) {
        CommunicationsFailure.AUTHENTICATION_FAILED, CommunicationsFailure.DEVICE_REVOKED -> HttpStatusCode.Unauthorized
        CommunicationsFailure.NOT_AUTHORIZED, CommunicationsFailure.CONSENT_REQUIRED -> HttpStatusCode.Forbidden
        CommunicationsFailure.RATE_LIMITED, CommunicationsFailure.RESEND_COOLDOWN, CommunicationsFailure.TOO_MANY_ATTEMPTS -> HttpStatusCode.TooManyRequests
        CommunicationsFailure.MOBILE_IN_USE -> HttpStatusCode.Conflict
        CommunicationsFailure.INVALID_INPUT, CommunicationsFailure.CHALLENGE_INVALID, CommunicationsFailure.CHALLENGE_EXPIRED,
        CommunicationsFailure.OTP_INVALID -> HttpStatusCode.BadRequest
        else -> HttpStatusCode.ServiceUnavailable
    }
    respondText(serviceJson.encodeToString(String.serializer(), reason.name), ContentType.Application.Json, code)
}
