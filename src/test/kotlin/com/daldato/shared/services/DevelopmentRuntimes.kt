package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.stubs.AesGcmFileStorage
import com.daldato.stubs.DevelopmentBackend
import com.daldato.ui.onboarding.DesktopEmailAuthentication
import com.daldato.ui.onboarding.DevelopmentCommunication
import com.daldato.ui.onboarding.EmailOtpVerifyResult
import com.daldato.ui.viewmodel.SecureMessageSender
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Properties
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Clock

/** The SMS and e-mail gateways of a release backend: each one-time code goes to the test. */
internal class CodeInbox : OtpDeliveryGateway {
    /**
     * A blocking queue lets next() wait for a code sent from another thread.
     */
    private val codes = LinkedBlockingQueue<String>()

    override suspend fun send(request: OtpDeliveryRequest): Result<Unit> {
        codes += String(request.code)
        return Result.success(Unit)
    }

    /** The next code sent. */
    fun next(): String = checkNotNull(codes.poll(10, TimeUnit.SECONDS))

    /** The release backend's one-time-code provider, keeping its records under [directory]. */
    fun provider(directory: File) =
        BackendControlledOtpProvider(IdentityAuthorityStore(AesGcmFileStorage(directory)), OtpDeliveryConfiguration("DaldaTo", "codes@daldato.test"), this, this)
}

/**
 * Development runtimes assembled as DevelopmentCommunication assembles them, on the stubs/ secure
 * storage, against the development backend on a free loopback port; with [release], the backend
 * runs in release mode and [signIn] starts release runtimes.
 */
internal class DevelopmentRuntimes(release: Boolean = false) : AutoCloseable {
    private val root: File = Files.createTempDirectory("daldato-runtime").toFile()
    val codes = CodeInbox()
    /**
     * Release mode turns developmentOnly off and gives the backend the inbox's code provider;
     * development mode has none.
     */
    val backend = DevelopmentBackend(File(root, "backend"), developmentOnly = !release, otp = if (release) codes.provider(File(root, "otp")) else null).start()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val runtimes = mutableListOf<CommunicationRuntime>()
    private val client = HttpClient(OkHttp) {
        install(WebSockets)
        // load(null, null) starts an empty key store, so the only trusted certificate is the
        // backend's own.
        val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            backend.certificateFile.inputStream().use { setCertificateEntry("local-saatva", CertificateFactory.getInstance("X.509").generateCertificate(it)) }
        }
        val manager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
            .trustManagers.filterIsInstance<X509TrustManager>().single()
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(manager), null) }
        engine { config { sslSocketFactory(context.socketFactory, manager) } }
    }

    /**
     * Starts the runtime of installation [device]; [data] names its database and service stores,
     * so a fresh [data] is the same installation with its local data gone.
     */
    fun start(device: String, data: String = device, callMedia: NativeWebRtcFactory? = null): CommunicationRuntime {
        val installation = File(root, device)
        // The installation identity lives under the device name, not under [data], so a fresh
        // [data] keeps the same installation id.
        val installationId = InstallationIdentity(AesGcmFileStorage(File(installation, "installation"))).loadOrCreate()
        // Native session storage also follows the installation, not [data].
        val signal = AesGcmFileStorage(File(installation, "native"))
        val runtime = DevelopmentCommunicationRuntime(
            backend = HttpIdentityBackend(client, backend.baseUrl, LibSignalMessagingProvider(installationId, signal), AesGcmFileStorage(File(installation, "credential")), allowDevelopmentNetwork = true),
            installationId = installationId,
            database = database(data),
            scope = scope,
            signalStorage = signal,
            keyStorage = AesGcmFileStorage(File(root, "$data-keys")),
            serviceStorage = AesGcmFileStorage(File(root, "$data-services")),
            platform = Platform.DESKTOP_JVM,
            deviceName = device,
            callMedia = callMedia,
        )
        // Recorded here so close() shuts the runtime down.
        runtimes += runtime
        runtime.start()
        return runtime
    }

    /**
     * Starts a release runtime of installation [device] as DesktopReleaseCommunication opens one:
     * it signs in by e-mail code and starts once the account is bound. With [mobile], the account
     * then verifies that number by code.
     */
    suspend fun signIn(device: String, email: String, mobile: String? = null): CommunicationRuntime {
        val installation = File(root, device)
        val installationId = InstallationIdentity(AesGcmFileStorage(File(installation, "installation"))).loadOrCreate()
        val native = AesGcmFileStorage(File(installation, "native"))
        val identity = HttpIdentityBackend(client, backend.baseUrl, LibSignalMessagingProvider(installationId, native), AesGcmFileStorage(File(installation, "credential")))
        // Read by the runtime through the lambda; set by the sign-in callback just before the
        // runtime starts.
        var account: UserId? = null
        val runtime = ProductionCommunicationRuntime(identity, installationId, database(device), scope, native, AesGcmFileStorage(File(root, "$device-keys")), AesGcmFileStorage(File(root, "$device-services")), Platform.DESKTOP_JVM, device, { account })
        runtimes += runtime
        val signIn = DesktopEmailAuthentication(identity, { account = it.userId; runtime.start() }, identity::clearLocalSession)
        // The request needs a mobile number; a fixed one stands in when [mobile] is null.
        signIn.requestOtp(email, mobile ?: "+14155550100")
        // The first code in the inbox is the e-mail code; a mobile verification takes the next
        // one.
        check(signIn.verifyOtp(codes.next()) is EmailOtpVerifyResult.Verified)
        if (mobile != null) {
            val otp = OtpApplicationService(identity, Clock.System::now)
            otp.verify(otp.request(OtpRequest(OtpChannel.MOBILE, mobile, identity.identityPublicKey)).getOrThrow(), OtpCode(codes.next().toCharArray())).getOrThrow()
        }
        return runtime
    }

    private fun database(data: String): SaatvaDatabase {
        // SQLite enforces foreign keys only when asked, so each connection turns them on.
        val driver = JdbcSqliteDriver("jdbc:sqlite:${File(root, "$data.sqlite").absolutePath}", Properties().apply { put("foreign_keys", "true") })
        SaatvaDatabase.Schema.create(driver)
        return SaatvaDatabase(driver)
    }

    /** The sender that DevelopmentCommunication hands the chat screens for a development [runtime]. */
    fun sender(runtime: CommunicationRuntime): SecureMessageSender =
        DevelopmentCommunication(runtime as DevelopmentCommunicationRuntime, client, scope).sender

    /** Two accounts that see each other, with the conversation they share. */
    suspend fun pair(): Triple<CommunicationRuntime, CommunicationRuntime, ConversationId> {
        val a = start("a")
        val b = start("b")
        // Waits until a conversation is shared by both sides and both have messaging up.
        eventually { a.peers.keys.firstOrNull { b.peers.containsKey(it) }?.takeIf { a.messaging != null && b.messaging != null } }
        return Triple(a, b, a.peers.keys.first())
    }

    /**
     * Runtimes close before the scope and client they use; the backend goes next and the temporary
     * files last.
     */
    override fun close() {
        runtimes.forEach { it.close() }
        scope.cancel()
        client.close()
        backend.close()
        root.deleteRecursively()
    }
}

/** Runs one test against fresh runtimes and a fresh backend. */
internal fun withRuntimes(release: Boolean = false, test: suspend (DevelopmentRuntimes) -> Any?) {
    // use closes the runtimes and backend even when the test throws.
    runBlocking { DevelopmentRuntimes(release).use { test(it) } }
}

/** Polls [probe] until it gives a value. */
internal suspend fun <T : Any> eventually(probe: suspend () -> T?): T = withTimeout(60_000) {
    var value = probe()
    while (value == null) {
        delay(100)
        value = probe()
    }
    value
}

/**
 * The conversation's messages as the runtime shows them; one deleted between the listing and its
 * projection is left out.
 */
internal suspend fun CommunicationRuntime.shown(conversation: ConversationId): List<Message> =
    checkNotNull(services).repositories.getByConversation(conversation, 100, 0).getOrThrow()
        .filter { it.deletedAt == null }.mapNotNull { project(it).getOrNull() }
