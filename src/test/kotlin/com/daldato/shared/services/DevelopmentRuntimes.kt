package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.Platform
import com.daldato.stubs.AesGcmFileStorage
import com.daldato.stubs.DevelopmentBackend
import com.squareup.sqldelight.sqlite.driver.JdbcSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Properties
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

/**
 * Development runtimes assembled as DevelopmentCommunication assembles them, on the stubs/ secure
 * storage, against the development backend on a free loopback port.
 */
internal class DevelopmentRuntimes : AutoCloseable {
    private val root: File = Files.createTempDirectory("daldato-runtime").toFile()
    val backend = DevelopmentBackend(File(root, "backend")).start()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val runtimes = mutableListOf<CommunicationRuntime>()
    private val client = HttpClient(OkHttp) {
        install(WebSockets)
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
        val installationId = InstallationIdentity(AesGcmFileStorage(File(installation, "installation"))).loadOrCreate()
        val signal = AesGcmFileStorage(File(installation, "native"))
        val driver = JdbcSqliteDriver("jdbc:sqlite:${File(root, "$data.sqlite").absolutePath}", Properties().apply { put("foreign_keys", "true") })
        SaatvaDatabase.Schema.create(driver)
        val runtime = DevelopmentCommunicationRuntime(
            backend = HttpIdentityBackend(client, backend.baseUrl, LibSignalMessagingProvider(installationId, signal), AesGcmFileStorage(File(installation, "credential")), allowDevelopmentNetwork = true),
            installationId = installationId,
            database = SaatvaDatabase(driver),
            scope = scope,
            signalStorage = signal,
            keyStorage = AesGcmFileStorage(File(root, "$data-keys")),
            serviceStorage = AesGcmFileStorage(File(root, "$data-services")),
            platform = Platform.DESKTOP_JVM,
            deviceName = device,
            callMedia = callMedia,
        )
        runtimes += runtime
        runtime.start()
        return runtime
    }

    /** Two accounts that see each other, with the conversation they share. */
    suspend fun pair(): Triple<CommunicationRuntime, CommunicationRuntime, ConversationId> {
        val a = start("a")
        val b = start("b")
        eventually { a.peers.keys.firstOrNull { b.peers.containsKey(it) }?.takeIf { a.messaging != null && b.messaging != null } }
        return Triple(a, b, a.peers.keys.first())
    }

    override fun close() {
        runtimes.forEach { it.close() }
        scope.cancel()
        client.close()
        backend.close()
        root.deleteRecursively()
    }
}

/** Runs one test against fresh runtimes and a fresh backend. */
internal fun withRuntimes(test: suspend (DevelopmentRuntimes) -> Any?) {
    runBlocking { DevelopmentRuntimes().use { test(it) } }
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

/** The conversation's messages as the runtime shows them. */
internal suspend fun CommunicationRuntime.shown(conversation: ConversationId): List<Message> =
    checkNotNull(services).repositories.getByConversation(conversation, 100, 0).getOrThrow()
        .filter { it.deletedAt == null }.map { project(it).getOrThrow() }
